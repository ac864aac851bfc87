/*
 * Sets up the Sprite data-collection SDK. init reads the device id and takes a channel name from
 * the app's manifest meta-data. It then builds a game-mode Configuration with a custom event
 * report URL, starts Sprite and runs its install detection.
 */
package com.netease.game.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.netease.caipiao.dcsdk.Configuration;
import com.netease.caipiao.dcsdk.Sprite;
import com.netease.game.common.context.AppContext;
import com.netease.game.common.document.LTRepository;

public class DataEventCollectManager {
    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static DataEventCollectManager ourInstance = new DataEventCollectManager();
    private static String NLDAppKey = "YOUR_NLD_APP_KEY";

    public static DataEventCollectManager getInstance() {
        return ourInstance;
    }

    private DataEventCollectManager() {

    }

    public void init(Application application) {
        String deviceId = AppContext.getInstance().getDeviceInfo().getDeviceId();
        String channelName = "";
        try {
            ApplicationInfo ai = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(),
                            PackageManager.GET_META_DATA);
            // If the package lookup throws NameNotFoundException, channelName stays empty, matches
            // neither generic name, and goes to Configuration as it is.
            channelName = ai.metaData.get("Channel").toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // generic channels are resolved to the stored channel
        if (channelName.equals("netease") || channelName.equals("ddz_netease")) {
            channelName = LTRepository.GetChannel();
        }
        Configuration configuration = new Configuration(AppContext.getInstance().getContext(),
                NLDAppKey, deviceId, channelName).setForGame(true);
        configuration.setCustomEventReportUrl("https://collect.example/3/log_app");

        // Sprite is started with the finished configuration before detectAppInstallation is called
        // with a null argument.
        Sprite.getInstance().startWithConfiguration(configuration);
        Sprite.getInstance().detectAppInstallation(null);
    }


}
