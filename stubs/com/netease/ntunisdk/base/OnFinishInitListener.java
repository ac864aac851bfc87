/* Stand-in for the SDK aggregator's channel init listener. */
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
