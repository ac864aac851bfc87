/* Stand-in for the data-collection SDK's configuration: keeps the values it is given. */
package com.netease.caipiao.dcsdk;

import android.content.Context;

public class Configuration {
    private final Context context;
    private final String appKey;
    private final String deviceId;
    private final String channel;
    private boolean forGame;
    private String customEventReportUrl;

    public Configuration(Context context, String appKey, String deviceId, String channel) {
        this.context = context;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.channel = channel;
    }

    public Configuration setForGame(boolean forGame) {
        this.forGame = forGame;
        return this;
    }

    public void setCustomEventReportUrl(String url) {
        this.customEventReportUrl = url;
    }

    public String getChannel() {
        return channel;
    }
}
