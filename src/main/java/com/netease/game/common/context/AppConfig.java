package com.netease.game.common.context;

import com.netease.gamewin3.BuildConfig;

/**
 * App settings; the log level is 3 (verbose) in debug builds and 0 in release builds.
 */
public class AppConfig {
    public int getLogLevel() {
        return BuildConfig.DEBUG ? 3 : 0;
    }
}
