package com.netease.game.util;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Hands the running game activity to the parts of the app that are not activities.
 */
public class AppBridge {
    private static Cocos2dxActivity gameActivity;

    public static Cocos2dxActivity getGameActivity() {
        return gameActivity;
    }

    public static void setGameActivity(Cocos2dxActivity activity) {
        gameActivity = activity;
    }
}
