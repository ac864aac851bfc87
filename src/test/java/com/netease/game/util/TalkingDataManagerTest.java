/*
 * Checks that TalkingDataManager passes init, login and pay on to its SDK only while enabled,
 * counting what the SDK writes under its log tag. It also checks that getTdid returns the device's
 * ANDROID_ID.
 */
package com.netease.game.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.provider.Settings;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TalkingDataManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TalkingDataManager t = TalkingDataManager.getInstance();

    /**
     * Sets the flag, makes the same three calls, and returns how many entries the SDK logged.
     * Clearing first keeps earlier runs out of the count.
     */
    private int calls(boolean enabled) {
        ShadowLog.clear();
        t.setEnabled(enabled);
        t.init(app, "id", "ch");
        t.onLogin("u");
        t.onPay("u", "o", 100, "CNY", "wx");
        return ShadowLog.getLogsForTag("TalkingData").size();
    }

    @Test
    public void reachesSdkOnlyWhenEnabled() {
        // When enabled, each of the three calls logs once, and the third lists the pay arguments
        // in order.
        assertEquals(3, calls(true));
        assertEquals("onPay u o 100 CNY wx", ShadowLog.getLogsForTag("TalkingData").get(2).msg);
        assertEquals(0, calls(false));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("abc", t.getTdid(app));
    }
}
