/*
 * A broadcast receiver that asks HTTPDNS to check its cache on each connectivity broadcast. start
 * must come before stop, since stop uses the context that start stores.
 */
package com.netease.hearttouch.hthttpdns.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.netease.hearttouch.hthttpdns.HTHttpDNS;

/** Checks the cache on every connectivity change. */
public class NetworkMonitor extends BroadcastReceiver {

    private Context mContext;

    public void start(Context context) {
        mContext = context;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stop() {
        // Calling stop before start throws NullPointerException, and unregistering an already
        // removed receiver throws IllegalArgumentException.
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        HTHttpDNS.getInstance().checkCache();
    }
}
