/*
 * Robolectric tests of LTRepository.init reading manifest meta-data, preferences and the package
 * file to fill the app id, channel, versions and user agent. The tests share static LTRepository
 * state and one preferences file, so each sets or clears what it depends on before calling init.
 */
package com.netease.game.common.document;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.netease.game.common.context.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LTRepositoryTest {
    /**
     * Preference key holding the channel; the tests write, clear and check it directly.
     */
    private static final String KEY = "com.netease.caipiao.common.d.a.channel";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void initReadsMetaData() {
        // These static values are reset first, so the assertions below check what init itself
        // fills in.
        LTRepository.setApiLevel(null);
        LTRepository.setProduct(null);
        LTRepository.setApiVer(null);
        LTRepository.init(app);
        assertEquals("gamewin3_appkey", LTRepository.GetAppId());
        assertEquals("appchina", prefs.getString(KEY, null));
        assertEquals("10", LTRepository.getApiLevel());
        assertEquals("game_win3", LTRepository.getProduct());
        assertEquals("1.1", LTRepository.getApiVer());
        assertEquals(6, LTRepository.GetTVersion().getMajor());
        assertEquals(3, LTRepository.GetTVersion().getMinor());
        assertEquals("game_win3", LTRepository.getProductIdByPacName());
        DeviceInfo d = AppContext.getInstance().getDeviceInfo();
        String ua = LTRepository.getUserAgent();
        // The user agent must end with the DeviceInfo screen size, channel and version; with a
        // 480x800 screen it would end ";480*800) appchina Lottery/6.3_130".
        assertTrue(ua, ua.endsWith(";" + d.getWidthPixels() + "*" + d.getHeightPixels() + ") appchina Lottery/6.3_130"));
    }

    @Test
    public void missingVersionLeavesRestUnset() {
        Bundle meta = new Bundle();
        meta.putString("APPKEY", "k");
        // The package's meta-data is replaced with only APPKEY, so every other key reads as
        // absent.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        prefs.edit().clear().commit();
        LTRepository.setVersion(null);
        LTRepository.setChannel(null);
        LTRepository.init(app);
        assertEquals("k", LTRepository.GetAppId());
        // With only APPKEY present, the version reads "unknown", no parsed version exists, no
        // channel is stored and GetChannel gives "netease".
        assertEquals("unknown", LTRepository.GetVersion());
        assertNull(LTRepository.GetTVersion());
        assertFalse(prefs.contains(KEY));
        assertEquals("netease", LTRepository.GetChannel());
    }

    @Test
    public void storedChannelWins() {
        prefs.edit().putString(KEY, "stored").commit();
        LTRepository.init(app);
        assertEquals("stored", LTRepository.GetChannel());
    }

    @Test
    public void packagedChannelWinsOverManifest() throws Exception {
        File apk = File.createTempFile("app", ".apk");
        // The zip holds only the empty entry META-INF/channel_xiaomi, and try-with-resources
        // closes it before sourceDir points init at the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/channel_xiaomi"));
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        // Clearing preferences removes any stored channel, so "xiaomi" can only come from the
        // package file.
        prefs.edit().clear().commit();
        LTRepository.init(app);
        assertEquals("xiaomi", LTRepository.GetChannel());
    }
}
