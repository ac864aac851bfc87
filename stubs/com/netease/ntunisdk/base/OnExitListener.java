/* Stand-in for the SDK aggregator's exit listener. */
package com.netease.ntunisdk.base;

public interface OnExitListener {
    void exitApp();

    void onOpenExitViewFailed();
}
