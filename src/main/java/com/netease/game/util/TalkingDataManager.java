/*
 * Routes TalkingData tracking calls through a singleton that holds one enabled flag, so callers
 * can invoke init, onLogin and onPay unconditionally.
 */
package com.netease.game.util;

import android.content.Context;

import com.tendcloud.appcpa.TalkingDataAppCpa;

public class TalkingDataManager {

    private static TalkingDataManager ourInstance = new TalkingDataManager();
    /**
     * False by default, so setEnabled(true) has to come before init, or init, onLogin and onPay
     * are silently skipped.
     */
    private boolean isEnabled = false;

    public static TalkingDataManager getInstance() {
        return ourInstance;
    }

    private TalkingDataManager() {
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void init(Context context, String appId, String channelId) {
        if (isEnabled) {
            TalkingDataAppCpa.init(context, appId, channelId);
        }
    }

    public void onLogin(String userId) {
        if (isEnabled) {
            TalkingDataAppCpa.onLogin(userId);
        }
    }

    public void onPay(String userId, String orderId, int totalAmount, String currencyType, String payType) {
        if (isEnabled) {
            TalkingDataAppCpa.onPay(userId, orderId, totalAmount, currencyType, payType);
        }
    }

    /**
     * Not gated by isEnabled, so the SDK's device id is queried even when tracking is off.
     */
    public String getTdid(Context context) {
        return TalkingDataAppCpa.getDeviceId(context);
    }
}
