/*
 * Sets up the app process and keeps game music in line with the phone's state. onCreate runs in
 * the main process only: it builds the shared AppContext and device info, starts a plugin
 * framework with two registered services, listens for call-state changes and audio-focus changes,
 * and registers a broadcast receiver. Two static flags are shared across these parts. bBackG
 * (screen locked or app hidden) is written by the receiver, and bCalling (call in progress) is
 * written by the phone listener. audioFocus reads both flags to decide whether to request audio
 * focus or pause music through Cocos2dxHelper. The receiver also clears the session on logout,
 * refreshes connectivity, and on an install broadcast copies a bundled asset on a worker thread,
 * then posts to mHandler, which opens the package installer.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;
import com.netease.caipiao.publicservice.AppInfoService;
import com.netease.caipiao.publicservice.EventWatcherService;
import com.netease.game.common.context.AppContext;
import com.netease.game.common.context.DeviceInfo;
import com.netease.game.common.context.Preference;
import com.netease.game.common.document.LTRepository;
import com.netease.game.common.event.EventWatcher;
import com.netease.game.common.types.UserSession;
import com.netease.game.common.util.IntentUtils;
import com.netease.game.publicserviceimpl.AppInfoServiceImpl;
import com.netease.game.util.AppBridge;
import com.netease.game.util.DataEventCollectManager;
import com.netease.gamewin3.R;
import com.netease.ntunisdk.application.NtSdkApplication;
import com.netease.ntunisdk.base.ApplicationHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.spark.apkplug.framework.FrameworkFactory;
import org.spark.apkplug.framework.FrameworkInstance;
import org.spark.apkplug.framework.PropertyInstance;
import org.spark.apkplug.service.AsyncEventListener;
import org.spark.apkplug.service.BundleManagerService;

public class UniLottery extends NtSdkApplication
{
    /**
     * Only written through setIsActive and read through isActive(); nothing in this class changes
     * it on its own.
     */
    private static boolean isActive = false;
    private AppContext appContext;
    private EventBroadcastReceiver eventReceiver;
    private Preference preference;

    /**
     * 是否处于后台(锁屏)
     */
    private static boolean bBackG = false;

    /**
     * 是否正在通话
     */
    private static boolean bCalling = false;
    /**
     * 是否正在绑定
     */
    private static boolean bBinding = false;

    /**
     * Call states drive bCalling and audioFocus. Off-hook sets the flag and asks for mute (0).
     * Idle clears it and asks for unmute (1). Ringing does nothing, so music keeps playing until
     * the call is answered.
     */
    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch(state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    bCalling = true;
                    audioFocus(AppBridge.getGameActivity().getContext(), 0);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    bCalling = false;
                    audioFocus(AppBridge.getGameActivity().getContext(), 1);
                    break;
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the Application, so
     * handleMessage runs there rather than on the copy thread. The message's what value is never
     * checked; any message opens the installer for tempFile.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            // NEW_TASK is required because startActivity is called from the Application context,
            // not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(tempFile),
                "application/vnd.android.package-archive");
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * Static and shared between threads: the copy thread assigns and fills it before posting to
     * mHandler, which reads it to build the install intent.
     */
    static File tempFile = null;

    protected void attachBaseContext(Context base) {
        ApplicationHandler.handleOnApplicationAttachBaseContext(base);
        super.attachBaseContext(base);
    }

    public void onCreate() {
        super.onCreate();
        ApplicationHandler.handleOnApplicationOnCreate(getBaseContext());
        // Application.onCreate runs once in every process of the app. Everything after this check
        // runs only in the process named after the package, while the SDK hook above still runs in
        // every process.
        String pname=getCurProcessName();
        if(!pname.equals(getPackageName())) {
             return;
        }

        // Errors from crash reporting are swallowed so they cannot stop startup.
        try {
            Crashlytics.start(this);
        } catch(Exception e) {
        }

        preference = new Preference(this);

        if(getResources()!=null) {
            getResources().getDrawable(R.drawable.all_background);
        }
        // Must run before the receiver and services below, because they read AppContext state
        // (event watcher, session, IntentUtils prefix) that initialize sets up.
        initialize();

        eventReceiver = new EventBroadcastReceiver();
        eventReceiver.register();


        // Order matters: loadPlugin asks the framework that registPublicService starts for the
        // bundle manager service.
        registPublicService();
        loadPlugin();

        // 电话监听
        TelephonyManager tm = (TelephonyManager) AppContext.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Registered here at startup, and registered again by the receiver on most broadcasts.
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

        // 音频焦点监听
        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            // Transient loss is ignored, so the music state stays as it is. Gain resumes music.
            // Permanent loss gives focus up and pauses. Any other value, such as transient loss
            // with ducking, falls through and does nothing.
            public void onAudioFocusChange(int focusChange) {
                if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        // Retake Audio Focus.
                        // -> resume music.
                        try {
                            Cocos2dxHelper.resumeBackgroundMusic();
                        } catch(Exception e) {
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        // Lost focus for an unbounded amount of time.
                        // -> pause music
                        // 同时，放弃音频焦点
                        AudioManager am = (AudioManager) AppContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
                        // Once focus is abandoned this listener gets no further focus changes
                        // until audioFocus requests focus again.
                        am.abandonAudioFocus(afChangeListener);
                        try {
                            Cocos2dxHelper.pauseBackgroundMusic();
                        } catch(Exception e) {
                        }
                    }
                }
            }
        };
		
		// 数据采集初始化
        DataEventCollectManager.getInstance().init(this);
    }
	
    @Override 
    public void onTerminate() { // 监听到退出游戏马上丢失焦点！这样至少后台听不到游戏背景音乐
        // Gives up audio focus on exit so the game's music does not keep holding it.
        AudioManager am = (AudioManager) AppContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(afChangeListener);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            // State 0 is the same value the logout broadcast writes, marking the session as signed
            // out.
            AppContext.getInstance().getSession().setState(0);
            onSave();
            if (eventReceiver != null) {
                eventReceiver.unregister();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 应用程序从后台切换回到前台
     */

    public static boolean isActive()
    {
        return isActive;
    }
    public static void setIsActive(boolean b)
    {
        isActive = b;
    }

    /**
     * 保存
     */
    public synchronized void onSave() {
        AppContext.getInstance().getSession();
    }

    private void registPublicService() {
        // The framework's property source answers only "hostVersionCode", using LTRepository's
        // version code, and returns null for every other key. Debug is off, and there are no
        // auto-start or auto-install bundles.
        FrameworkFactory.getInstance().start(getApplicationContext(),new PropertyInstance() {
            @Override
            public String getProperty(String key) {
                if ("hostVersionCode".equals(key)) {
                    return LTRepository.getVersionCode();
                }
                return null;
            }

			@Override
			public void setProperty(String key, String value) {
				
			}

            @Override
            public boolean Debug() {
                return false;
            }

            @Override
            public String[] AutoStart() {
                return null;
            }

            @Override
            public String[] AutoInstall() {
                return null;
            }
        });
        FrameworkFactory.getInstance().getFramework().setLogEnabled(false);
        BundleContext context = FrameworkFactory.getInstance().getFramework().getSystemBundleContext();
        EventWatcher eventWatcher= AppContext.getInstance().getEventWatcher();
        // Services are registered under their interface class names with no properties, so plugins
        // must look them up by exactly those names.
        context.registerService(
                EventWatcherService.class.getName(),
                eventWatcher,
                null);

        context.registerService(
                AppInfoService.class.getName(),
                new AppInfoServiceImpl(),
                null);
    }

    private void loadPlugin(){
        FrameworkInstance instance = FrameworkFactory.getInstance().getFramework();
        BundleContext systemBundleContext = instance.getSystemBundleContext();
        ServiceReference ref = systemBundleContext.getServiceReference(BundleManagerService.class.getName());
        final BundleManagerService manager = (BundleManagerService) systemBundleContext.getService(ref);

        // The progress and finish callbacks are empty, so plugin loading runs without reporting
        // back to the app.
        manager.init(this, new AsyncEventListener(){
            @Override
            public void onFinish(int loaded) {
            }

            @Override
            public void onProgress(int loaded, int all) {
            }
        });

    }


    /**
     * One instance is created in onCreate and registered once, and onReceive dispatches on the
     * intent action. The last else branch catches every other registered action, including the
     * coupon-expiry action, and only registers the call-state listener again.
     */
    private class EventBroadcastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // SDK登录成功
            if (IntentUtils.INTENT_ACTION_LOGGED_IN.equals(action)) {
                boolean success = intent.getExtras().getBoolean("isLoginSuccess");
            // SDK注销成功
            } else if (IntentUtils.INTENT_ACTION_LOGGED_OUT.equals(action)) {
                // After logout the user is null, so saveTime returns early until someone logs in
                // again.
                UserSession session = AppContext.getInstance().getSession();
                if (session != null) {
                    session.setState(0);
                    session.setUser(null);
                    session.setId(null);
                }
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                // Refreshes the cached connectivity when the network changes; initialize does the
                // same once at startup.
                AppContext.getInstance().getDeviceInfo()
                        .setNetworkConnectivity(UniLottery.this);
            } else if (IntentUtils.INTENT_ACTION_INSTALL_APP.equals(action)) {
                // Nothing happens unless the sender sets the "install" extra to true; a missing
                // extra counts as false.
                boolean install = intent.getBooleanExtra("install", false);
                if (install) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // If external storage isn't mounted the copy is skipped, even though
                            // the file is written to internal storage.
                            if (!hasSD()) {
                                return;
                            }
                            // The name is fixed, so each install request overwrites the previous
                            // copy in the app's private files directory.
                            tempFile = new File(getFilesDir(), "ntes_mix_temp.apk");
                            InputStream in = null;
                            FileOutputStream out = null;
                            try {
                                // 从asset中复制apk到应用私有目录，用安装器安装程序
                                in = getAssets().open("temp.png");
                                if (in != null) {
                                    if (tempFile.exists()) {
                                        tempFile.delete();
                                    }
                                    tempFile.createNewFile();
                                    out = new FileOutputStream(tempFile);
                                    byte[] buffer = new byte[1024];
                                    int read;
                                    // Copies in 1 KB chunks and stops when read returns -1 at the
                                    // end of the stream.
                                    while ((read = in.read(buffer)) > 0) {
                                        out.write(buffer, 0, read);
                                    }
                                    out.close();
                                    out = null;
                                    // The file sits in the private directory, so it is made
                                    // world-readable for the installer to open it from its own
                                    // process.
                                    tempFile.setReadable(true, false);

                                    // Posted only after the stream is fully written and closed, so
                                    // the installer never sees a partial file.
                                    mHandler.sendEmptyMessage(1);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // On the success path out is already closed and set to null, so
                                // only in is closed here; failures while closing are ignored.
                                try {
                                    if (in != null) {
                                        in.close();
                                    }
                                    if (out != null) {
                                        out.close();
                                    }
                                } catch (Exception e2) {
                                }
                            }
                        }
                    }).start();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 锁屏
                bBackG = true;
                // bBackG is set before audioFocus runs, so audioFocus takes its background branch
                // and only pauses music.
                audioFocus(AppBridge.getGameActivity().getContext(), 0);
            }else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 开屏
                if(!isScreenLocked() && isAppOnForeground(context)) {
                    // Unmutes only if the keyguard is gone and the app is on top. After a
                    // SCREEN_OFF, bBackG is still true, so isAppOnForeground returns false and
                    // this branch does nothing; the USER_PRESENT broadcast then clears the flag.
                    bBackG = false;
                    audioFocus(AppBridge.getGameActivity().getContext(), 1);
                }
            }else if(Intent.ACTION_USER_PRESENT.equals(action)) {
                // 解锁
                bBackG = false;
                // Unlocking clears the background flag before audioFocus runs, so audioFocus can
                // request focus again unless a call is in progress.
                audioFocus(AppBridge.getGameActivity().getContext(), 1);
            }else if(Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
                // 外拨电话
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Outgoing-call, call and phone-state broadcasts only register the same call-state
                // listener again; bCalling itself changes in the listener.
                tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }else if(Intent.ACTION_CALL.equals(action)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }else if(IntentUtils.INTENT_PHONE_STATE.equals(action)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        private boolean hasSD() {
            if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
                return true;
            }
            return false;
        }

        /**
         * Called after initialize has passed the "<package>_" prefix to IntentUtils.initAction,
         * which the custom action constants are read after.
         */
        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(IntentUtils.INTENT_ACTION_LOGGED_IN);
            intentFilter.addAction(IntentUtils.INTENT_ACTION_LOGGED_OUT);
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction(IntentUtils.INTENT_ACTION_INSTALL_APP);
            intentFilter.addAction(IntentUtils.INTENT_COUPON_OUT_OF_DATE);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            intentFilter.addAction(Intent.ACTION_CALL);
            intentFilter.addAction(IntentUtils.INTENT_PHONE_STATE);
            UniLottery.this.registerReceiver(this, intentFilter);
        }

        public void unregister() {
            // Must pair with an earlier register on this instance.
            UniLottery.this.unregisterReceiver(this);
        }

    }


    /**
     * Returns false at once while bBackG is set. Otherwise it compares the top activity of the
     * first running task with this package. Any exception also gives false.
     */
    public static boolean isAppOnForeground(Context context) {
        try {
            if(!bBackG) {
                // Checks whether the top running task belongs to this package

                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(10);
                if (runningTasks != null && !runningTasks.isEmpty()) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
                    String foregroundTaskPackageName = runningTaskInfo.topActivity.getPackageName();

                    if (context.getPackageName().equals(foregroundTaskPackageName)) {
                        return true;
                    }
                }
            }
            return false;
        } catch(Exception e) {
            return false;
        }
    }


    public void initialize() {
    	String packageName = this.getPackageName();
        // Gives IntentUtils the package name plus "_" as a prefix, e.g. "a.b" becomes "a.b_".
        IntentUtils.initAction(packageName + "_");

        appContext = AppContext.getInstance();
        appContext.setContext(this);

        // LTRepository is initialised here, before registPublicService reads its version code for
        // the plugin framework.
        LTRepository.init(this);

        loadingSupportedGames();

        DeviceInfo deviceInfo = AppContext.getInstance().getDeviceInfo();
        deviceInfo.setNetworkConnectivity(this);
        // Screen size is recorded in pixels, and only when display metrics are available.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if(dm!=null) {
            deviceInfo.setWidthPixels(dm.widthPixels);
            deviceInfo.setHeightPixels(dm.heightPixels);
        }

    }

    /**
     * 获取当前进程名
     *
     * @return  进程名
     */
    private String getCurProcessName() {
        // Scans running processes for this pid. If none matches, it returns "", which makes
        // onCreate skip all initialisation.
        int pid=android.os.Process.myPid();
        String processName="";
        ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
            .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
            }
        }
        return processName;
    }

    private void loadingSupportedGames() {
        SharedPreferences prefs = PreferenceManager
            .getDefaultSharedPreferences(this);
        String key = "games_playing_frequence";
        if (prefs.contains(key)) {
            String frequence = prefs.getString(key, null);

        }

    }

    /**
     * Assigned in onCreate and shared with audioFocus; it is null until then.
     */
    private static AudioManager.OnAudioFocusChangeListener afChangeListener;
    /**
     * bUnmute > 0 asks to unmute. Below API 11 nothing happens. With bBackG set and the screen
     * locked or the app hidden, music only goes to the background. Otherwise unmuting requests
     * focus, and only when music isn't already playing. Any other case pauses and abandons focus.
     * For example, an off-hook call in the foreground arrives with bUnmute 0 and bBackG false, so
     * music pauses and focus is released; if a call is in progress, an unmute request also pauses.
     */
    public static void audioFocus(Context context, int bUnmute) {
        if(AppContext.getInstance()==null)
            return;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){

            if(bBackG && (isScreenLocked() || isAppOnForeground(context) == false)) {

                try {
                    //只需要执行释放焦点的操作
                    Cocos2dxHelper.onEnterBackground();
                } catch(Exception e) {
                }

            } else {
                try {
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                    if(bUnmute>0 && !bBackG && !bCalling) {
                        if(!Cocos2dxHelper.isBackgroundMusicPlaying()) {
                            am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        }
                    } else {
                        Cocos2dxHelper.onEnterBackground();
                        am.abandonAudioFocus(afChangeListener);
                    }
                } catch(Exception e) {
                }
            }

        }
    }

    private static boolean isScreenLocked() {
        KeyguardManager mKeyguardManager = (KeyguardManager ) AppContext.getInstance().getContext().getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, i.e. the lock screen is showing.
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    public Preference getPreference() {
        // Created lazily so callers get a Preference even if onCreate returned early in a
        // secondary process.
        if (preference == null) {
            preference = new Preference(this);
        }
        return preference;
    }

    // 保存定时器接走时间
    private void saveTime() {

        // Reads the preference field directly, not through getPreference, so it needs onCreate to
        // have run in the main process. The key is MY_ARAD_TIME_FLAG followed by the user value,
        // and the value is the current time in milliseconds.
        if (AppContext.getInstance().getSession() == null) {
            return;
        }
        if (AppContext.getInstance().getSession().getUser() == null) {
            return;
        }
        String key = AppContext.MY_ARAD_TIME_FLAG
            + AppContext.getInstance().getSession().getUser();
        long currentTime = System.currentTimeMillis();
        preference.putLong(key, currentTime);
    }
}
