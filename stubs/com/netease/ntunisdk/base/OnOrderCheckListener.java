/* Stand-in for the SDK aggregator's order result listener. */
package com.netease.ntunisdk.base;

public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo order);

    void orderConsumeDone(OrderInfo order);
}
