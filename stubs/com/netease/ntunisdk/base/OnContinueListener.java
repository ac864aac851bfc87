/* Stand-in for the SDK aggregator's continue-game listener. */
package com.netease.ntunisdk.base;

public interface OnContinueListener {
    void continueGame();
}
