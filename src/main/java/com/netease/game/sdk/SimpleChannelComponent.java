package com.netease.game.sdk;

/**
 * The channel calls that the game's Lua scripts make.
 */
public abstract class SimpleChannelComponent {
    public abstract void onEnterGame(String uid, String role_id);
}
