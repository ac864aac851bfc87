/*
 * Drives SDK login and logout and reports the results to Lua. autoLogin stores the Lua callback
 * names in static fields and then either reuses an existing SDK session or starts SDK login. A
 * successful loginDone calls loginGame, which gathers uid, session, device and channel data and
 * hands it to SdkManager.loginBySDK, while error codes go to the stored login callback. logoutDone
 * notifies the logout callback and, when userLogout started the logout, reopens a login path.
 * Because the state is static and shared across instances, autoLogin must run before login results
 * arrive, or the callbacks carry empty listener names.
 */
package org.cocos2dx.lua;

import android.widget.Toast;

import com.netease.game.common.context.AppContext;
import com.netease.game.common.context.AppLog;
import com.netease.game.sdk.SdkManager;
import com.netease.game.sdk.SimpleLoginComponent;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.SdkMgr;

import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class UniLoginComponent extends SimpleLoginComponent implements OnLoginDoneListener,OnLogoutDoneListener {

    /**
     * The login listener is kept retained through PSJNIHelper while stored, and the previous one
     * is released when autoLogin replaces it.
     */
    static private String loginCallBack=""; // 登录回调
    static private String logoutCallBack=""; // 角色登出回调
    private static String guest_uid = "";
    /**
     * userLogout sets this flag and logoutDone reads it and clears it, which separates a
     * user-requested logout from one the SDK starts.
     */
    private static boolean buserlogout = false;
    /**
     * Holds the UIN used by the last loginGame call; loginDone compares it on the sogou channel to
     * detect an account change.
     */
    private static String current_uid="";

    public UniLoginComponent() {
    }

    @Override
    public void autoLogin(JSONObject jsonObject) {
        // The previous listener is released before it is overwritten, so each call keeps only one
        // listener retained.
        PSJNIHelper.releaseFunction(loginCallBack);
        loginCallBack = jsonObject.optString("listener");
        PSJNIHelper.retainFunction(loginCallBack);
        // Unlike the login listener, this name is not retained here; onLogout retains it each time
        // it sends a logout.
        logoutCallBack = jsonObject.optString("logoutCallBack");
        String session = SdkMgr.getInst().getPropStr("SESSION");

        // With an existing SDK login and a non-empty session, the SDK login UI is skipped and the
        // game server login starts at once.
        if(SdkMgr.getInst().hasLogin() && session != null && !"".equals(session)){
            loginGame();
        }else{
            SdkMgr.getInst().ntLogin();
        }
    }

    private void loginGame(){
        String sdkUid = SdkMgr.getInst().getPropStr("UIN");
        String strsession = SdkMgr.getInst().getPropStr("SESSION");
        String deviceId =  AppContext.getInstance().getDeviceInfo().getDeviceId();
        String loginPlatform = SdkMgr.getInst().getPlatform();
        String channel = SdkMgr.getInst().getChannel();
        String appChannel = SdkMgr.getInst().getAppChannel();
        int authType = SdkMgr.getInst().getAuthType();
        if(authType == 2){//游客登录
            guest_uid = sdkUid;
        }
        current_uid = SdkMgr.getInst().getPropStr("UIN");
        String last_uid = SdkMgr.getInst().getPropStr("ORIGIN_GUEST_UID");
        // Defaults to 1 when the property is absent; the guest branch below overrides it with
        // authType 2.
        int loginType = SdkMgr.getInst().getPropInt("LOGIN_TYPE", 1);
        if(authType == 2){//游客登录
            guest_uid = sdkUid;
            loginType = authType;
        }
        // 调用接口，向游戏服请求登录
        JSONObject data = new JSONObject();
        try {
            data.putOpt("listener",loginCallBack);
            // Only these two channels add the device id and EXTRA_DATA; any exception is
            // swallowed, so the login still goes ahead with just the listener.
            if(channel.equals("anzhi") || channel.equals("ddz_anzhi")){
                data.putOpt("azdeviceId", AppContext.getInstance().getDeviceInfo().getDeviceId());
                data.putOpt("requestUrl",SdkMgr.getInst().getPropStr("EXTRA_DATA"));
            }
        }catch (Exception e){
        }
        String istrou = "0";
        // The flag becomes "2" only when the stored guest uid matches ORIGIN_GUEST_UID, e.g. guest
        // "g1" with origin "g1", and stays "0" otherwise.
        if (guest_uid.equals(last_uid)){
            istrou = "2";//游客登录被标记为2
        }
        // loginType is passed as text through concatenation, so 2 becomes "2".
        SdkManager.loginBySDK(sdkUid,strsession,deviceId, loginPlatform, channel, appChannel,authType,istrou,""+loginType,"", data);
    }

    @Override
    public void startLogin(JSONObject jsonObject) {
        // When already logged in, the account manager is preferred, then account switching, then a
        // plain login.
        if(SdkMgr.getInst().hasLogin()){
            if(SdkMgr.getInst().hasFeature("FEATURE_HAS_MANAGER")){
                SdkMgr.getInst().ntOpenManager();
            }else if(SdkMgr.getInst().hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
                SdkMgr.getInst().ntSwitchAccount();
            }else{
                SdkMgr.getInst().ntLogin();
            }
        }
        else
        {
            SdkMgr.getInst().ntLogin();
        }
    }
    @Override
    public void userLogout(JSONObject jsonObject) {
        buserlogout = true;
        // Tries logout, then switch account, then the manager; if the channel has none of these,
        // the flag stays set until a logoutDone arrives.
        if(SdkMgr.getInst().hasFeature("FEATURE_HAS_LOGOUT")){
            SdkMgr.getInst().ntLogout();
        }else if(SdkMgr.getInst().hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
            SdkMgr.getInst().ntSwitchAccount();
        }else if(SdkMgr.getInst().hasFeature("FEATURE_HAS_MANAGER")){
            SdkMgr.getInst().ntOpenManager();
        }
    }

    /**
     * 登录游戏服后，用返回的sdkUid更新UIN
     * @param data 游戏服登录返回的参数
     */
    @Override
    public void onGameLogin(JSONObject data) {
        String sdkuid = data.optString("sdkUid");
        // An empty or missing sdkUid keeps the current UIN.
        if(sdkuid != null && !sdkuid.isEmpty()) {
            SdkMgr.getInst().setPropStr("UIN",sdkuid);
        }
    }

    /**
     * 登录游戏服失败处理
     * @param data 服务器返回的登录失败的相关信息
     */
    @Override
    public void onLoginFail(JSONObject data ){
        String errMsg = data.optString("message");
        // The toast appears only for a non-empty message; the SDK logout runs only when the
        // feature exists and a login is active.
        if(errMsg != null && !errMsg.equals(""))
        {
            Toast.makeText(SdkManager.getContext(),errMsg,Toast.LENGTH_SHORT).show();
        }
        if (SdkMgr.getInst().hasFeature("FEATURE_HAS_LOGOUT")) {
            if(SdkMgr.getInst().hasLogin())
                SdkMgr.getInst().ntLogout();
        }
    }
    @Override
    public void logoutDone(int code) {
        AppLog.info("logoutDone", "logoutDone " + code);
        // sogou and flyme return before anything else, so neither onLogout runs nor is buserlogout
        // cleared.
        if (SdkMgr.getInst().getChannel().equals("sogou")) {
            return;
        } else if (SdkMgr.getInst().getChannel().equals("flyme")) {
            return;
        }
        // Lua is told of the logout only on code 0; the three channels checked next stop after
        // that notification and do not reopen login.
        if (code == 0){
            onLogout();
        }
        if(SdkMgr.getInst().getChannel().equals("360_assistant"))
            return;

        if(SdkMgr.getInst().getChannel().equals("toutiao_sdk"))
            return;

        if(SdkMgr.getInst().getChannel().equals("xblm")){
            return;
        }

        // After a user-requested logout, a still-active login reopens the manager, switch or login
        // in that order, and an ended login goes straight to login.
        if (buserlogout && SdkMgr.getInst().hasLogin()) {
            if (SdkMgr.getInst().hasFeature("FEATURE_HAS_MANAGER")) {
                SdkMgr.getInst().ntOpenManager();
            }else if(SdkMgr.getInst().hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")){
                SdkMgr.getInst().ntSwitchAccount();
            }else{
                SdkMgr.getInst().ntLogin();
            }
        }else if (buserlogout) {
            SdkMgr.getInst().ntLogin();
        }
        buserlogout = false;
    }

    //渠道登出回调及游戏角色登出回调
    private void onLogout(){
        JSONObject  data = new JSONObject();
        try {
            data.putOpt("listener", logoutCallBack);
            data.putOpt("result", "success");

            PSJNIHelper.retainFunction(logoutCallBack);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        PSJNIHelper.callLuaFunction(data);
    }


    @Override
    public void loginDone(int code) {
        AppLog.info("loginDone", "loginDone " + code);
        switch (code) {
            // On sogou, a UIN that differs from the last one used sends a logout to Lua first, so
            // the old account is dropped before the new game login.
            case 0:// 登录成功
                // 针对渠道号sogou的特殊处理
                if (SdkMgr.getInst().getChannel().equals("sogou") && current_uid != "" && !current_uid.equals(SdkMgr.getInst().getPropStr("UIN"))) {
                    onLogout();
                }

                loginGame();
                break;
            // Code 1 is ignored, and no Lua callback is made.
            case 1:
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 10:
            case 12:
                loginError(code);
                break;
            // Codes not listed are collapsed to -1, e.g. 7 is sent as -1, while the listed codes
            // are passed through unchanged.
            default:// 其他错误码
                loginError(-1);
                break;
        }
    }

    private void loginError(int errCode){
        JSONObject data = new JSONObject();
        try {
            data.putOpt("listener",loginCallBack);
            // The user-facing message is fixed, and errorCode is what lets Lua tell the failures
            // apart.
            data.putOpt("error","登录失败啦，请您重试一下！");
            data.putOpt("errorCode",errCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PSJNIHelper.callLuaFunction(data);
    }

}
