/* Stand-in for the ad-tracking SDK: each call logs one line under tag "TalkingData", nothing is sent. */
package com.tendcloud.appcpa;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class TalkingDataAppCpa {
    private static final String TAG = "TalkingData";

    public static void init(Context context, String appId, String channelId) {
        Log.i(TAG, "init " + appId + " " + channelId);
    }

    public static void onLogin(String userId) {
        Log.i(TAG, "onLogin " + userId);
    }

    public static void onPay(String userId, String orderId, int amount, String currency, String payType) {
        Log.i(TAG, "onPay " + userId + " " + orderId + " " + amount + " " + currency + " " + payType);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i(TAG, "getDeviceId " + id);
        return id;
    }
}
