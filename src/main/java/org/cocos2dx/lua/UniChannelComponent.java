/*
 * Connects channel SDK callbacks to the Lua layer. Requests arrive as JSON objects, get a result
 * field added and go back through PSJNIHelper.callLuaFunction. Exit handling either opens the
 * SDK's own exit view or shows a confirmation dialog, and exitApp exits the SDK and finishes the
 * activity. The friend, rank, achievement and continue callbacks have empty bodies, so their
 * results are dropped.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.game.common.context.AppLog;
import com.netease.game.sdk.SdkManager;
import com.netease.game.sdk.SimpleChannelComponent;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnContinueListener;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnReceiveMsgListener;
import com.netease.ntunisdk.base.QueryFriendListener;
import com.netease.ntunisdk.base.QueryRankListener;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.List;

import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class UniChannelComponent extends SimpleChannelComponent
        implements OnContinueListener, OnExitListener, OnReceiveMsgListener,QueryFriendListener,QueryRankListener{

    public UniChannelComponent(){

    }

    /**
     * Returns false for the four listed channels, compared by exact string equality, and true for
     * every other channel; getChannel must not return null, or equals throws.
     */
    public static boolean isShowSplash(){
        return !(SdkMgr.getInst().getChannel().equals("sogou") ||
                SdkMgr.getInst().getChannel().equals("anzhi") ||
                SdkMgr.getInst().getChannel().equals("appchina") ||
                SdkMgr.getInst().getChannel().equals("muzhiwan"));
    }


    public void availablePlatforms(JSONObject jsonObject){
        try {
            // Stores the literal string "{}" rather than a nested object, so Lua receives a
            // string; the caller's other fields travel back unchanged in the same object.
            jsonObject.putOpt("availablePlatforms", "{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even if putOpt threw, so Lua is still called back, just without the new field.
        PSJNIHelper.callLuaFunction(jsonObject);
    }

    public void isThirdchannel(JSONObject jsonObject){
        try {
            // The result is fixed to true, whatever the incoming object holds.
            jsonObject.putOpt("result",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PSJNIHelper.callLuaFunction(jsonObject);
    }

    public void onExit(JSONObject jsonObject) {
        // When the SDK offers its own exit view, it is opened and the dialog below is skipped
        // entirely.
        if (SdkMgr.getInst().hasFeature("FEATURE_EXIT_VIEW")) {
            SdkMgr.getInst().ntOpenExitView();
            return;
        } else {
            // The dialog is not cancelable, so it closes only through its buttons: the positive
            // one just dismisses it and the game continues, the negative one ends the process.
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(SdkManager.getContext());
            localBuilder.setTitle("退出提示");
            localBuilder.setMessage("您确定退出游戏？");
            localBuilder.setCancelable(false);
            localBuilder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            localBuilder.setNegativeButton("立即退出", new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                    // The SDK is exited, then its instance destroyed, and only then is the process
                    // killed with status 0, so nothing runs after SDK teardown.
                    SdkMgr.getInst().exit();
                    SdkMgr.destroyInst();
                    System.exit(0);
                }
            });
            AlertDialog localAlertDialog = localBuilder.create();
            localAlertDialog.show();
        }

    }
    public void onOpenExitViewFailed() {

        // Falls back to closing the app directly when the exit view cannot open.
        exitApp();
    }
    public void onQueryFriendListFinished(List<AccountInfo> friends){}
    public void onQueryRankFinished(List<AccountInfo> rank){}
    public void onUpdateRankFinished(boolean ok){}
    public void onInviteFriendListFinished(List<String> invited){}
    public void onApplyFriendFinished(boolean ok){}
    public void onInviterListFinished(List<AccountInfo> inviters){}
    public void onQueryAvailablesInviteesFinished(List<AccountInfo> invitees){}
    public void onQueryFriendListInGameFinished(List<AccountInfo> friends){}
    public void onQueryMyAccountFinished(AccountInfo me){}
    public void onUpdateAchievement(boolean ok){}
    public void exitApp() {
        AppLog.info("", "tag->exitApp");
        // The null check lets finish still run when no SDK instance exists.
        if (SdkMgr.getInst() != null) {
            SdkMgr.getInst().exit();
        }
        SdkManager.getContext().finish();
    }
    public void onIsDarenUpdated(boolean daren){
        AppLog.info("onIsDarenUpdated", "onIsDarenUpdated " + daren);
    }
    public void continueGame(){}
    public void onReceivedNotification(){AppLog.info("onReceivedNotification", "onReceivedNotification ");}

    @Override
    public void onEnterGame(String uid, String role_id) {

    }

}
