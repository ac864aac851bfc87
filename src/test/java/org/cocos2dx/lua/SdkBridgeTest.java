/*
 * Drives the bridge that Lua calls, through SdkManager.callComponent, on the channel SDK that
 * AppActivity sets up. It checks three things: the replies that reach Lua, the SDK's properties
 * and features, and the log. Before each test, setUp clears the static player-logout flag, resets
 * YYHSDKAPI and starts the activity. Background tasks run inline, and each call idles the main
 * looper afterwards, so posted callbacks have finished before the asserts. Replies to Lua are read
 * back from the "Lua" log tag.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.appchina.usersdk.Account;
import com.netease.game.sdk.SdkManager;
import com.netease.game.util.AppBridge;
import com.netease.ntunisdk.SdkAppchina;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.yyh.sdk.YYHSDKAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The Lua-facing SDK bridge, driven through SdkManager.callComponent on the appchina channel. */
@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest {
    /**
     * Listener ids as Lua passes them: "1" receives login replies and "2" the logout callback.
     */
    private static final String AUTO = "{\"listener\":\"1\",\"logoutCallBack\":\"2\"}";
    private AppActivity activity;
    private SdkBase sdk;

    @Before
    public void setUp() throws Exception {
        // No player logout left pending by an earlier test.
        Field pending = UniLoginComponent.class.getDeclaredField("buserlogout");
        // The flag is static, so without this it would survive from one test into the next.
        pending.setAccessible(true);
        pending.set(null, false);
        YYHSDKAPI.reset();
        // Background tasks run on the calling thread, so their results are already posted when
        // call idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        sdk = SdkMgr.getInst();
        // Cleared after startup so that lua() and logged() see only what the test itself causes.
        ShadowLog.clear();
    }

    /**
     * Returns the bridge's synchronous result, read before the looper is idled.
     */
    private String call(String component, String method, String json) throws Exception {
        String r = SdkManager.callComponent(component, method, json);
        shadowOf(Looper.getMainLooper()).idle();
        return r;
    }

    /** What reached Lua since the last clear: the JSON after "lua <- ID ". */
    private List<JSONObject> lua() throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
            // Each message starts with "lua <- " and an id. Searching for a space from index 7
            // skips the two spaces of the prefix, so "lua <- 1 {...}" finds index 8 and the JSON
            // starts at 9.
            out.add(new JSONObject(item.msg.substring(item.msg.indexOf(' ', 7) + 1)));
        }
        return out;
    }

    /**
     * Searches every tag, skipping entries with no message.
     */
    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) return true;
        }
        return false;
    }

    /** Logs in through autoLogin and returns the login reply; the log is cleared after. */
    private JSONObject login() throws Exception {
        call("login", "autoLogin", AUTO);
        JSONObject r = lua().get(0);
        ShadowLog.clear();
        return r;
    }

    @Test
    public void startWiresActivityAndChannelSdk() {
        // Starting the activity registers it as both the game activity and the SDK context. The
        // channel SDK's APPID, pay callback URL and features come from its configuration.
        assertSame(activity, AppBridge.getGameActivity());
        assertSame(activity, SdkManager.getContext());
        assertTrue(sdk instanceof SdkAppchina);
        assertEquals("10001", sdk.getPropStr("APPID"));
        assertEquals("https://pay.example/appchina/notify", sdk.getPropStr("PAY_CB_URL"));
        assertTrue(sdk.hasFeature("FEATURE_HAS_MANAGER"));
        assertTrue(sdk.hasFeature("FEATURE_HAS_LOGOUT"));
    }

    @Test
    public void autoLoginThenGameLoginAndLoginFail() throws Exception {
        call("login", "autoLogin", AUTO);
        List<JSONObject> r = lua();
        assertEquals(1, r.size());
        JSONObject a = r.get(0);
        assertEquals("1", a.getString("listener"));
        assertTrue(a.getString("uid").startsWith("yyh_"));
        assertEquals(sdk.getPropStr("SESSION"), a.getString("session"));
        assertEquals("android", a.getString("platform"));
        assertEquals("appchina", a.getString("channel"));
        assertEquals("appchina", a.getString("appChannel"));
        assertEquals(0, a.getInt("authType"));
        assertEquals("0", a.getString("isGuest"));
        assertEquals("1", a.getString("loginType"));
        assertTrue(YYHSDKAPI.isLogined());

        // Logged in with a SESSION: straight to the game login, no new SDK login.
        ShadowLog.clear();
        call("login", "autoLogin", AUTO);
        // No "begin login" is logged, so no new channel login began, and the reply repeats the
        // first uid.
        assertFalse(logged("begin login"));
        assertEquals(a.getString("uid"), lua().get(0).getString("uid"));

        // onGameLogin stores the game's sdkUid as the UIN property.
        call("login", "onGameLogin", "{\"sdkUid\":\"game_uid\"}");
        assertEquals("game_uid", sdk.getPropStr("UIN"));

        ShadowLog.clear();
        // onLoginFail shows the message as a toast, logs out of the channel SDK and replies
        // success.
        call("login", "onLoginFail", "{\"message\":\"server busy\"}");
        assertEquals("server busy", ShadowToast.getTextOfLatestToast());
        assertFalse(YYHSDKAPI.isLogined());
        assertEquals("success", lua().get(0).getString("result"));
    }

    @Test
    public void userLogoutNotifiesAndReopensLoginAndSwitchRelogs() throws Exception {
        String uid = login().getString("uid");
        // With FEATURE_HAS_LOGOUT set, Lua first gets success on listener "2". Login then reopens,
        // so a new reply with a different uid arrives on "1".
        call("login", "userLogout", "{}");
        List<JSONObject> r = lua();
        assertEquals(2, r.size());
        assertEquals("2", r.get(0).getString("listener"));
        assertEquals("success", r.get(0).getString("result"));
        assertEquals("1", r.get(1).getString("listener"));
        assertNotEquals(uid, r.get(1).getString("uid"));

        ShadowLog.clear();
        // A switch started inside the channel SDK gives a logout success, then a login reply
        // carrying the new account's uid and its token as the session.
        YYHSDKAPI.switchAccount(new Account("switched", "t2"));
        r = lua();
        assertEquals(2, r.size());
        assertEquals("success", r.get(0).getString("result"));
        assertEquals("switched", r.get(1).getString("uid"));
        assertEquals("t2", r.get(1).getString("session"));
    }

    @Test
    public void payPaidReachesLuaWithChannelWaresId() throws Exception {
        // Products are given as "id,name,price" entries separated by ";".
        call("pay", "regAllProduct", "{\"products\":\"101,Gems,6;102,Card,30\"}");
        // Maps product 101 to channel ware id 9001, which the pay parameters then use as waresid.
        new OrderInfo("101").getSdkPids().put("appchina", "9001");
        YYHSDKAPI.setPayAnswer(true);
        call("pay", "onPay", "{\"rmbPrice\":\"12\",\"orderId\":\"o1\",\"productId\":\"101\",\"listener\":\"3\"}");
        assertTrue(logged("PayParams{waresid=9001, waresName=Gems, cporderid=o1, price=12.0, "
                + "notifyurl=https://pay.example/appchina/notify"));
        JSONObject r = lua().get(0);
        assertEquals("3", r.getString("listener"));
        // A paid order reaches Lua with orderstatus 2.
        assertEquals(2, r.getInt("orderstatus"));
        assertEquals("appchina", r.getString("app_channel"));
        assertEquals("o1", r.getString("orderId"));
        assertEquals("101", r.getString("productId"));
    }

    @Test
    public void payUnpaidReportsFailureWithProductIdAsWaresId() throws Exception {
        call("pay", "regAllProduct", "{\"products\":\"102,Card,30\"}");
        call("pay", "onPay", "{\"rmbPrice\":\"30\",\"orderId\":\"o2\",\"productId\":\"102\",\"listener\":\"3\"}");
        // With no channel id registered for 102, the product id itself becomes the waresid. The
        // unpaid answer is reported with reason "failed" and errorCode 3.
        assertTrue(logged("PayParams{waresid=102, waresName=Card, cporderid=o2, price=30.0"));
        JSONObject r = lua().get(0);
        assertEquals("failed", r.getString("reason"));
        assertEquals(3, r.getInt("errorCode"));
        assertEquals("o2", r.getString("orderId"));
        assertEquals("102", r.getString("productId"));
    }

    @Test
    public void channelCallsAndExitViewFinishes() throws Exception {
        // isShowSplash answers synchronously, and a null argument is accepted.
        assertEquals("false", call("channel", "isShowSplash", null));
        call("channel", "availablePlatforms", "{\"listener\":\"4\"}");
        call("channel", "isThirdchannel", "{\"listener\":\"5\"}");
        List<JSONObject> r = lua();
        assertEquals("{}", r.get(0).getString("availablePlatforms"));
        assertTrue(r.get(1).getBoolean("result"));

        // With FEATURE_EXIT_VIEW, onExit finishes the activity without showing a dialog.
        sdk.setFeature("FEATURE_EXIT_VIEW", true);
        call("channel", "onExit", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogContinueDismisses() throws Exception {
        call("channel", "onExit", "{}");
        // Without that feature, onExit shows a non-cancelable dialog, and its positive button
        // closes it while the activity keeps running.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertFalse(shadowOf(d).isCancelable());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startLoginTriesManagerThenSwitchThenLogin() throws Exception {
        String uid = login().getString("uid");
        // startLogin tries the account manager when FEATURE_HAS_MANAGER is set and sends nothing
        // to Lua.
        call("login", "startLogin", "{}");
        assertTrue(logged("account center"));
        assertTrue(lua().isEmpty());

        sdk.setFeature("FEATURE_HAS_MANAGER", false);
        sdk.setFeature("FEATURE_HAS_SWITCH_ACCOUNT", true);
        // With only switching enabled it tries switchAccount, which this channel logs as
        // unsupported. Once both features are off, it falls back to a plain login with a new uid.
        call("login", "startLogin", "{}");
        assertTrue(logged("switchAccount: not supported"));
        assertTrue(lua().isEmpty());

        sdk.setFeature("FEATURE_HAS_SWITCH_ACCOUNT", false);
        call("login", "startLogin", "{}");
        assertNotEquals(uid, lua().get(0).getString("uid"));
    }

    @Test
    public void userLogoutFeatureOrderAndLogoutDoneReopen() throws Exception {
        String uid = login().getString("uid");
        sdk.setFeature("FEATURE_HAS_LOGOUT", false);
        // With FEATURE_HAS_LOGOUT off, userLogout opens the account manager.
        call("login", "userLogout", "{}");
        assertTrue(logged("account center"));

        sdk.setFeature("FEATURE_HAS_SWITCH_ACCOUNT", true);
        ShadowLog.clear();
        // When switching is enabled too, switchAccount is tried in place of the account manager.
        call("login", "userLogout", "{}");
        assertTrue(logged("switchAccount: not supported"));
        assertFalse(logged("account center"));

        sdk.setFeature("FEATURE_HAS_SWITCH_ACCOUNT", false);
        sdk.setFeature("FEATURE_HAS_MANAGER", false);
        ShadowLog.clear();
        // With no feature left, userLogout logs nothing and the player stays logged in.
        call("login", "userLogout", "{}");
        assertTrue(ShadowLog.getLogs().isEmpty());
        assertTrue(YYHSDKAPI.isLogined());

        // The channel reports the logout: Lua is told, and login reopens by plain login.
        sdk.logoutDone(0);
        List<JSONObject> r = lua();
        assertEquals(2, r.size());
        assertEquals("success", r.get(0).getString("result"));
        assertNotEquals(uid, r.get(1).getString("uid"));

        // No player logout pending: only Lua is told.
        ShadowLog.clear();
        sdk.logoutDone(0);
        assertEquals(1, lua().size());
    }

    @Test
    public void loginCodesMapToErrorCodes() throws Exception {
        // A cancelled login logs "loginDone 1" and sends nothing to Lua.
        YYHSDKAPI.setNextLoginCancel();
        call("login", "autoLogin", AUTO);
        assertTrue(logged("loginDone 1"));
        assertTrue(lua().isEmpty());

        YYHSDKAPI.setNextLoginError("denied");
        call("login", "autoLogin", AUTO);
        // After the "denied" error, which reaches Lua as errorCode 10, loginDone passes codes 2 to
        // 6 and 12 through unchanged. Codes 7, 11 and -5 become -1.
        int[] codes = {2, 3, 4, 5, 6, 12, 7, 11, -5};
        for (int c : codes) {
            sdk.loginDone(c);
        }
        int[] expected = {10, 2, 3, 4, 5, 6, 12, -1, -1, -1};
        List<JSONObject> r = lua();
        assertEquals(expected.length, r.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("1", r.get(i).getString("listener"));
            assertEquals(expected[i], r.get(i).getInt("errorCode"));
        }
    }

    @Test
    public void guestLoginSetsLoginTypeAndGuestFlag() throws Exception {
        // AUTH_TYPE "2" sets loginType "2" and authType 2. isGuest is "2" when the uid equals
        // ORIGIN_GUEST_UID, as with "guest1" below, and "0" when it does not.
        sdk.setPropStr("AUTH_TYPE", "2");
        sdk.setPropStr("ORIGIN_GUEST_UID", "other");
        YYHSDKAPI.setNextLogin(new Account("guest1", "gt"));
        JSONObject r = login();
        assertEquals("2", r.getString("loginType"));
        assertEquals(2, r.getInt("authType"));
        assertEquals("0", r.getString("isGuest"));

        sdk.setPropStr("ORIGIN_GUEST_UID", "guest1");
        r = login();
        assertEquals("guest1", r.getString("uid"));
        assertEquals("2", r.getString("isGuest"));
    }
}
