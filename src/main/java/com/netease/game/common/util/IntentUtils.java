/*
 * Holds one fixed platform action and four app actions. The app actions stay null until initAction
 * runs, so it must be called first.
 */
package com.netease.game.common.util;

/**
 * The app's own broadcast actions, prefixed with the package name by initAction.
 */
public class IntentUtils {
    public static final String INTENT_PHONE_STATE = "android.intent.action.PHONE_STATE";

    public static String INTENT_ACTION_LOGGED_IN;
    public static String INTENT_ACTION_LOGGED_OUT;
    public static String INTENT_ACTION_INSTALL_APP;
    public static String INTENT_COUPON_OUT_OF_DATE;

    /**
     * The prefix is joined as given, with no separator: prefix "com.x." gives "com.x.logged_in".
     */
    public static void initAction(String prefix) {
        INTENT_ACTION_LOGGED_IN = prefix + "logged_in";
        INTENT_ACTION_LOGGED_OUT = prefix + "logged_out";
        INTENT_ACTION_INSTALL_APP = prefix + "install_app";
        INTENT_COUPON_OUT_OF_DATE = prefix + "coupon_out_of_date";
    }
}
