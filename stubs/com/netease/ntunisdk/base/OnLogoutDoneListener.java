/* Stand-in for the SDK aggregator's logout result listener. */
package com.netease.ntunisdk.base;

public interface OnLogoutDoneListener {
    void logoutDone(int code);
}
