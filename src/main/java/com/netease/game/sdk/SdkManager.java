/*
 * init must run first, because it fills the component map and sets the static activity that
 * callComponent and getContext read. Each component answers SDK callbacks registered on the
 * SdkBase and also serves Lua calls, which are looked up by name through reflection. loginBySDK
 * adds the login fields to the caller's JSON and sends it to Lua.
 */
package com.netease.game.sdk;

import android.app.Activity;

import com.netease.game.common.context.AppLog;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.cocos2dx.lua.UniChannelComponent;
import org.cocos2dx.lua.UniLoginComponent;
import org.cocos2dx.lua.UniPayComponent;
import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the UniSDK for the game activity and routes the Lua scripts' calls to the components.
 */
public class SdkManager {
    private static final String TAG = "SdkManager";
    private static Activity context;
    /**
     * Filled only by init, keyed by the names Lua passes to callComponent. A repeated init
     * replaces the three entries with new objects.
     */
    private static final Map<String, Object> components = new HashMap<String, Object>();

    public static void init(Activity activity) {
        context = activity;
        UniLoginComponent login = new UniLoginComponent();
        UniPayComponent pay = new UniPayComponent();
        UniChannelComponent channel = new UniChannelComponent();
        components.put("login", login);
        components.put("pay", pay);
        components.put("channel", channel);

        // The login object takes both login and logout callbacks. The channel object takes the
        // exit, continue, message, friend and rank ones. ntInit starts only after all of them are
        // set.
        SdkBase sdk = SdkMgr.init(activity);
        sdk.setLoginListener(login, 1);
        sdk.setLogoutListener(login, 1);
        sdk.setOrderListener(pay, 1);
        sdk.setExitListener(channel, 1);
        sdk.setContinueListener(channel, 1);
        sdk.setReceiveMsgListener(channel, 1);
        sdk.setQueryFriendListener(channel, 1);
        sdk.setQueryRankListener(channel, 1);
        sdk.ntInit(new OnFinishInitListener() {
            @Override
            public void finishInit(int code) {
                // The init result code is only logged; nothing waits on it or reacts to a failure
                // code.
                AppLog.info(TAG, "finishInit " + code);
            }
        });
    }

    public static Activity getContext() {
        return context;
    }

    /** The app channel that pay replies carry. */
    public static String getChannelName() {
        return SdkMgr.getInst().getAppChannel();
    }

    public static void loginBySDK(String uid, String session, String deviceId, String platform, String channel,
                                  String appChannel, int authType, String isGuest, String loginType, String extra,
                                  JSONObject data) {
        // A JSONException from any put is printed and the remaining fields are skipped, but the
        // object is still sent. data must carry a Lua handle under "listener" for anything to
        // reach Lua.
        try {
            data.put("uid", uid);
            data.put("session", session);
            data.put("deviceId", deviceId);
            data.put("platform", platform);
            data.put("channel", channel);
            data.put("appChannel", appChannel);
            data.put("authType", authType);
            data.put("isGuest", isGuest);
            data.put("loginType", loginType);
            data.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PSJNIHelper.callLuaFunction(data);
    }

    /**
     * The entry that Lua calls: component ("login", "pay" or "channel"), method and the method's
     * JSON argument. A method without parameters is called without it. Returns what the method
     * returns, as text, or null.
     */
    public static String callComponent(String component, String method, String json) throws Exception {
        Object target = components.get(component);
        if (target == null) {
            throw new IllegalArgumentException("no component " + component);
        }
        Object result;
        try {
            Method m;
            try {
                // The public JSONObject overload is tried first; a public no-argument method of
                // that name is used only when none exists. Null or empty json becomes {}, while
                // malformed json throws JSONException.
                m = target.getClass().getMethod(method, JSONObject.class);
                result = m.invoke(target, new JSONObject(json == null || json.isEmpty() ? "{}" : json));
            } catch (NoSuchMethodException e) {
                m = target.getClass().getMethod(method);
                result = m.invoke(target);
            }
        } catch (InvocationTargetException e) {
            // Rethrows the method's own exception so the caller sees it directly. An Error cause
            // leaves the InvocationTargetException to be thrown.
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw e;
        }
        // A void method yields null; anything else goes through String.valueOf, so Boolean true
        // becomes "true".
        return result == null ? null : String.valueOf(result);
    }
}
