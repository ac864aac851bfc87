/*
 * Checks that DataEventCollectManager.init, given manifest "Channel" meta-data, configures the
 * Sprite SDK with the channel stored in LTRepository instead of the manifest value.
 */
package com.netease.game.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.netease.caipiao.dcsdk.Sprite;
import com.netease.game.common.document.LTRepository;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DataEventCollectManagerTest {
    @Test
    public void genericChannelTakesRepositoryChannel() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("Channel", "netease");
        // The meta-data is written straight into the shadow package info, so the app reads it as
        // if it came from its manifest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        LTRepository.setChannel("stored");
        DataEventCollectManager.getInstance().init(app);
        assertEquals("stored", Sprite.getInstance().getConfiguration().getChannel());
    }
}
