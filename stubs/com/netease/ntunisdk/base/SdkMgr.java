/* Stand-in for the SDK aggregator's entry point: builds the channel SDK named in assets/ntunisdk.properties and keeps it. */
package com.netease.ntunisdk.base;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class SdkMgr {

    private static SdkBase inst;

    public static SdkBase getInst() {
        return inst;
    }

    public static void destroyInst() {
        inst = null;
    }

    /**
     * Reads assets/ntunisdk.properties, creates "com.netease.ntunisdk.Sdk" + capitalised CHANNEL
     * with its (Context) constructor and copies every other key into it as a property. A missing
     * file, CHANNEL or channel class throws IllegalStateException.
     */
    public static SdkBase init(Context ctx) {
        Properties props = new Properties();
        try {
            InputStream in = ctx.getAssets().open("ntunisdk.properties");
            try {
                props.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/ntunisdk.properties", e);
        }
        String channel = props.getProperty("CHANNEL", "").trim();
        if (channel.isEmpty()) {
            throw new IllegalStateException("no CHANNEL in assets/ntunisdk.properties");
        }
        String name = "com.netease.ntunisdk.Sdk" + Character.toUpperCase(channel.charAt(0)) + channel.substring(1);
        SdkBase sdk;
        try {
            sdk = (SdkBase) Class.forName(name).getConstructor(Context.class).newInstance(ctx);
        } catch (Exception e) {
            throw new IllegalStateException("no channel SDK " + name, e);
        }
        for (String key : props.stringPropertyNames()) {
            if (!"CHANNEL".equals(key)) {
                sdk.setPropStr(key, props.getProperty(key));
            }
        }
        inst = sdk;
        UniSdkUtils.i("UniSDK", "channel " + channel + " ready");
        return sdk;
    }
}
