/*
 * Keeps one shared instance. Its config, session and event watcher exist from class load, while
 * the context and device info arrive only with setContext.
 */
package com.netease.game.common.context;

import android.content.Context;

import com.netease.game.common.event.EventWatcher;
import com.netease.game.common.types.UserSession;

/**
 * Process-wide holder of the application context and the objects shared by the app's parts.
 */
public class AppContext {
    public static final String MY_ARAD_TIME_FLAG = "my_arad_time_";

    private static final AppContext instance = new AppContext();

    private Context context;
    private DeviceInfo deviceInfo;
    private final AppConfig appConfig = new AppConfig();
    private final UserSession session = new UserSession();
    private final EventWatcher eventWatcher = new EventWatcher();

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * Each call builds a new DeviceInfo for the given context, so sizes and network state set on
     * the previous one are dropped. Before the first call, getDeviceInfo returns null.
     */
    public void setContext(Context context) {
        this.context = context;
        deviceInfo = new DeviceInfo(context);
    }

    public Context getContext() {
        return context;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public UserSession getSession() {
        return session;
    }

    public EventWatcher getEventWatcher() {
        return eventWatcher;
    }
}
