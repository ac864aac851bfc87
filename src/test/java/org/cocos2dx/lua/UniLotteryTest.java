/*
 * Robolectric tests of the app as it is started for the test run. The first test checks what
 * startup sets up: the AppContext singleton, a logout receiver, services in the plugin framework
 * and the data-collection channel. The other tests fire broadcasts and check their effects: logout
 * clears the session, connectivity changes the network flag, an install request copies an APK and
 * opens the installer, and screen and call events move audio focus and background music. Each
 * broadcast goes through send, which idles the main looper so the receivers have run before the
 * asserts.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.media.AudioManager;
import android.net.*;
import android.os.*;
import android.telephony.TelephonyManager;

import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.publicservice.*;
import com.netease.game.common.context.*;
import com.netease.game.common.document.LTRepository;
import com.netease.game.common.types.UserSession;
import com.netease.game.common.util.IntentUtils;
import com.netease.game.publicserviceimpl.AppInfoServiceImpl;
import com.yyh.sdk.YYHSDKAPI;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.*;
import org.junit.runner.RunWith;
import org.osgi.framework.BundleContext;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.spark.apkplug.framework.FrameworkFactory;
import org.spark.apkplug.service.BundleManagerService;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UniLotteryTest {
    /**
     * The application Robolectric created for the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks up a framework service by the class name of its interface and returns what getService
     * hands back.
     */
    private Object service(BundleContext c, Class<?> type) {
        return c.getService(c.getServiceReference(type.getName()));
    }

    /**
     * Receivers are only run when the main looper is idled, so asserts placed straight after
     * sendBroadcast would see the old state.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSetsUpApp() {
        AppContext ac = AppContext.getInstance();
        assertEquals("com.netease.gamewin3_install_app", IntentUtils.INTENT_ACTION_INSTALL_APP);
        assertSame(app, ac.getContext());
        assertEquals("gamewin3_appkey", LTRepository.GetAppId());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, ac.getDeviceInfo().getWidthPixels());
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, ac.getDeviceInfo().getHeightPixels());
        // Passes if any registered receiver's filter lists the logout action.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(IntentUtils.INTENT_ACTION_LOGGED_OUT)));
        BundleContext c = FrameworkFactory.getInstance().getFramework().getSystemBundleContext();
        assertSame(ac.getEventWatcher(), service(c, EventWatcherService.class));
        assertTrue(service(c, AppInfoService.class) instanceof AppInfoServiceImpl);
        assertNotNull(service(c, BundleManagerService.class));
        assertEquals("appchina", Sprite.getInstance().getConfiguration().getChannel());
    }

    @Test
    public void logoutAndConnectivityUpdateState() {
        UserSession s = AppContext.getInstance().getSession();
        // Non-default values, so clearing them on logout can be seen.
        s.setState(1);
        s.setUser("u");
        s.setId("1");
        send(new Intent(IntentUtils.INTENT_ACTION_LOGGED_OUT));
        assertEquals(0, s.getState());
        assertNull(s.getUser());
        assertNull(s.getId());
        DeviceInfo d = AppContext.getInstance().getDeviceInfo();
        // Robolectric starts with a connected active network. Once the active network info is
        // null, the connectivity broadcast must turn the flag off.
        assertTrue(d.isNetworkConnected());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(d.isNetworkConnected());
    }

    /**
     * Sets the storage state and asks for an install. Returns the path where the copy is expected,
     * whether or not it was written.
     */
    private File install(String storage) {
        ShadowEnvironment.setExternalStorageState(storage);
        send(new Intent(IntentUtils.INTENT_ACTION_INSTALL_APP).putExtra("install", true));
        return new File(app.getFilesDir(), "ntes_mix_temp.apk");
    }

    @Test
    public void installCopiesApkAndOpensInstaller() throws Exception {
        File apk = install(Environment.MEDIA_MOUNTED);
        Intent started = null;
        // The APK is written and the installer started off the main thread. The loop therefore
        // polls up to 100 times, 50 ms apart, about 5 seconds, and idles the looper each time. If
        // nothing starts in that time, started stays null and the next line fails.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertEquals(Uri.fromFile(apk), started.getData());
        // The APK is checked to be a byte-for-byte copy of the asset temp.png.
        assertArrayEquals(app.getAssets().open("temp.png").readAllBytes(), Files.readAllBytes(apk.toPath()));
        StrictMode.initVmDefaults(app.getApplicationInfo()); // the policy a device sets for the manifest's target
        try {
            started.prepareToLeaveProcess(app); // what a device does as the intent goes out to the installer
        } finally {
            // Puts back the lax policy so the device policy does not carry into later tests.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }

    @Test
    public void installNeedsMountedStorage() throws Exception {
        File apk = install(Environment.MEDIA_UNMOUNTED);
        // Gives any background copy 300 ms and then idles the looper, so an install that did run
        // would show here.
        Thread.sleep(300);
        idle();
        assertFalse(apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void screenAndCallsMoveAudioFocus() {
        // Clears the channel stub's static callback, account and answers left by earlier tests.
        YYHSDKAPI.reset();
        // setup runs the activity through create, start, resume and visible before the broadcasts
        // below.
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowAudioManager am = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Music has to be playing first, so that the pause on screen off can be seen.
        Cocos2dxHelper.resumeBackgroundMusic();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());
        send(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowAudioManager.AudioFocusRequest r = am.getLastAudioFocusRequest();
        // The test plays the system's part and grants focus through the listener the app
        // registered. The app answers by resuming the music.
        r.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(Cocos2dxHelper.isBackgroundMusicPlaying());
        // An off-hook call must pause the music and give up the focus that was granted through
        // that same listener.
        tm.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());
        assertSame(r.listener, am.getLastAbandonedAudioFocusListener());
        tm.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // When the call ends, focus is asked for again with a new request object.
        assertNotSame(r, am.getLastAudioFocusRequest());
    }
}
