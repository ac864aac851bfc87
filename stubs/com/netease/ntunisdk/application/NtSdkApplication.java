/* Stand-in for the unified game SDK's base application class. */
package com.netease.ntunisdk.application;

import android.app.Application;

public class NtSdkApplication extends Application {
}
