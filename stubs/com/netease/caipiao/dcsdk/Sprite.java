/* Stand-in for the data-collection SDK's entry point: keeps the configuration, reports nothing. */
package com.netease.caipiao.dcsdk;

public class Sprite {
    private static final Sprite instance = new Sprite();
    private Configuration configuration;

    public static Sprite getInstance() {
        return instance;
    }

    public void startWithConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void detectAppInstallation(String referrer) {
    }
}
