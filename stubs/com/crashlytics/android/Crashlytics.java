/* Stand-in for the crash-reporting SDK: start does nothing. */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static void start(Context context) {
    }
}
