/* Stand-in for the SDK aggregator's channel base class: properties, features, listeners and the nt* entry points handed to the channel. */
package com.netease.ntunisdk.base;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A channel SDK extends this and supplies init, login, logout, checkOrder, hasLogin, openManager
 * and getChannel. The int passed with each listener is a thread hint and is ignored: listeners
 * are called on the thread that reports the result.
 */
public abstract class SdkBase {

    private static final String TAG = "UniSDK base";

    protected Context myCtx;
    private final Map<String, String> props = new HashMap<String, String>();
    private final Set<String> features = new HashSet<String>();
    private OnLoginDoneListener loginListener;
    private OnLogoutDoneListener logoutListener;
    private OnOrderCheckListener orderListener;
    private OnExitListener exitListener;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void checkOrder(OrderInfo order);

    public abstract boolean hasLogin();

    public abstract void openManager();

    public abstract String getChannel();

    public void exit() {
        UniSdkUtils.i(TAG, "exit");
    }

    /** The base has no account switch of its own, so this only logs. */
    public void switchAccount() {
        UniSdkUtils.i(TAG, "switchAccount: not supported by " + getChannel());
    }

    /** The base has no channel exit view, so the exit listener is told it failed. */
    public void openExitView() {
        UniSdkUtils.i(TAG, "openExitView: no exit view");
        if (exitListener != null) {
            exitListener.onOpenExitViewFailed();
        }
    }

    public void ntInit(OnFinishInitListener listener) {
        init(listener);
    }

    public void ntLogin() {
        login();
    }

    public void ntLogout() {
        logout();
    }

    public void ntOpenManager() {
        openManager();
    }

    public void ntSwitchAccount() {
        switchAccount();
    }

    public void ntCheckOrder(OrderInfo order) {
        checkOrder(order);
    }

    public void ntOpenExitView() {
        openExitView();
    }

    public String getPlatform() {
        return "android";
    }

    public String getAppChannel() {
        String appChannel = getPropStr("APP_CHANNEL");
        return appChannel == null || appChannel.isEmpty() ? getChannel() : appChannel;
    }

    /** AUTH_TYPE, 0 when absent; 2 means a guest login. */
    public int getAuthType() {
        return getPropInt("AUTH_TYPE", 0);
    }

    public void setPropStr(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
    }

    /** Returns null for an absent key. */
    public String getPropStr(String key) {
        return props.get(key);
    }

    public int getPropInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getPropStr(key).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public void setLoginStat(int stat) {
        setPropStr("LOGIN_STAT", "" + stat);
    }

    /** Clears the login properties UIN, SESSION and LOGIN_STAT. */
    public void resetCommonProp() {
        props.remove("UIN");
        props.remove("SESSION");
        props.remove("LOGIN_STAT");
    }

    public void setFeature(String feature, boolean on) {
        if (on) {
            features.add(feature);
        } else {
            features.remove(feature);
        }
    }

    public boolean hasFeature(String feature) {
        return features.contains(feature);
    }

    public void setLoginListener(OnLoginDoneListener listener, int thread) {
        loginListener = listener;
    }

    public void setLogoutListener(OnLogoutDoneListener listener, int thread) {
        logoutListener = listener;
    }

    public void setOrderListener(OnOrderCheckListener listener, int thread) {
        orderListener = listener;
    }

    public void setExitListener(OnExitListener listener, int thread) {
        exitListener = listener;
    }

    /* No channel here sends continue, notification, friend or rank results, so these four are not kept. */
    public void setContinueListener(OnContinueListener listener, int thread) {
    }

    public void setReceiveMsgListener(OnReceiveMsgListener listener, int thread) {
    }

    public void setQueryFriendListener(QueryFriendListener listener, int thread) {
    }

    public void setQueryRankListener(QueryRankListener listener, int thread) {
    }

    public void loginDone(int code) {
        UniSdkUtils.i(TAG, "loginDone " + code);
        if (loginListener != null) {
            loginListener.loginDone(code);
        }
    }

    public void logoutDone(int code) {
        UniSdkUtils.i(TAG, "logoutDone " + code);
        if (logoutListener != null) {
            logoutListener.logoutDone(code);
        }
    }

    public void checkOrderDone(OrderInfo order) {
        UniSdkUtils.i(TAG, "checkOrderDone " + order.getOrderId() + " status " + order.getOrderStatus());
        if (orderListener != null) {
            orderListener.orderCheckDone(order);
        }
    }
}
