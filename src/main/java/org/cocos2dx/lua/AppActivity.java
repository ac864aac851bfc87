package org.cocos2dx.lua;

import android.os.Bundle;

import com.netease.game.sdk.SdkManager;
import com.netease.game.util.AppBridge;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity: it hands itself to the app and starts the SDKs.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBridge.setGameActivity(this);
        SdkManager.init(this);
    }
}
