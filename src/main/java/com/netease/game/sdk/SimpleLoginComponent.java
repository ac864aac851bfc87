package com.netease.game.sdk;

import org.json.JSONObject;

/**
 * The sign-in calls that the game's Lua scripts make.
 */
public abstract class SimpleLoginComponent {
    public abstract void autoLogin(JSONObject jsonObject);

    public abstract void startLogin(JSONObject jsonObject);

    public abstract void userLogout(JSONObject jsonObject);

    public abstract void onGameLogin(JSONObject data);

    public abstract void onLoginFail(JSONObject data);
}
