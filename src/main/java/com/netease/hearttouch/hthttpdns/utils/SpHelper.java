/*
 * Holds one SharedPreferences file named "hthttpdns" and its context. init must run before
 * getInstance, which otherwise returns null, and a later init replaces the instance.
 */
package com.netease.hearttouch.hthttpdns.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelper {

    private static SpHelper sInstance;
    /** Also the context NetworkUtil reads the network state with. */
    final Context mContext;
    private final SharedPreferences mSp;

    private SpHelper(Context context) {
        mContext = context;
        mSp = context.getSharedPreferences("hthttpdns", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sInstance = new SpHelper(context);
    }

    public static SpHelper getInstance() {
        return sInstance;
    }

    public String getString(String key) {
        // A missing key reads as null, so callers need a null check.
        return mSp.getString(key, null);
    }

    /** A null value removes the key. */
    public void putString(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }
}
