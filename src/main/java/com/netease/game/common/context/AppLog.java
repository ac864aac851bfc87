/*
 * Passes tagged debug and info messages straight to Android's log, with no level check.
 */
package com.netease.game.common.context;

import android.util.Log;

public class AppLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
