/* Stand-in for the SDK aggregator's login result listener. */
package com.netease.ntunisdk.base;

public interface OnLoginDoneListener {
    void loginDone(int code);
}
