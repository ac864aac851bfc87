/* Stand-in for the SDK aggregator's notification listener. */
package com.netease.ntunisdk.base;

public interface OnReceiveMsgListener {
    void onReceivedNotification();
}
