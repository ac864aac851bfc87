/* Stand-in for the unified game SDK's application hooks: they only log. */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.util.Log;

public class ApplicationHandler {
    private static final String TAG = "UniSdk";

    public static void handleOnApplicationAttachBaseContext(Context base) {
        Log.i(TAG, "attachBaseContext");
    }

    public static void handleOnApplicationOnCreate(Context context) {
        Log.i(TAG, "onCreate");
    }
}
