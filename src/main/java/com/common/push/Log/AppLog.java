/*
 * Writes a tagged debug message and its throwable to Android's log.
 */
package com.common.push.Log;

public class AppLog {
    public static void debug(String tag, String message, Throwable throwable) {
        android.util.Log.d(tag, message, throwable);
    }
}
