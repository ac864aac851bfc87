package com.netease.game.sdk;

import org.json.JSONObject;

/**
 * The pay calls that the game's Lua scripts make.
 */
public abstract class SimplePayComponent {
    public abstract void regAllProduct(JSONObject jsonObject);
}
