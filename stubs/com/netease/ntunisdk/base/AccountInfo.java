/* Stand-in for the SDK aggregator's account entry in friend and rank lists; only used as a list type. */
package com.netease.ntunisdk.base;

public class AccountInfo {
}
