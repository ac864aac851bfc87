/*
 * Holds device facts. The Android ID is read fresh from secure settings on every call. The screen
 * size in pixels stays 0 until callers set it. The network flag changes only when
 * setNetworkConnectivity runs.
 */
package com.netease.game.common.context;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class DeviceInfo {
    private final Context context;
    private int widthPixels;
    private int heightPixels;
    private boolean networkConnected;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public int getWidthPixels() {
        return widthPixels;
    }

    public void setWidthPixels(int widthPixels) {
        this.widthPixels = widthPixels;
    }

    public int getHeightPixels() {
        return heightPixels;
    }

    public void setHeightPixels(int heightPixels) {
        this.heightPixels = heightPixels;
    }

    public boolean isNetworkConnected() {
        return networkConnected;
    }

    public void setNetworkConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network both count as disconnected.
        // The context passed in is used, not the stored one.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        networkConnected = info != null && info.isConnected();
    }
}
