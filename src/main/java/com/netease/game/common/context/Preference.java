/*
 * Wraps the app's default shared preferences. putLong writes one value with apply, so the call
 * returns at once and the disk write happens asynchronously.
 */
package com.netease.game.common.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preference {
    private final SharedPreferences preferences;

    public Preference(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
