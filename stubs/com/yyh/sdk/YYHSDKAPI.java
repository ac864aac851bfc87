/*
 * Stand-in for the appchina channel SDK's API: sign-in, account switch, logout and payment, all
 * answered at once on the caller's thread. Login gives a fresh account unless a test set the next
 * answer; payment is refused unless a test set it to pay.
 */
package com.yyh.sdk;

import android.app.Activity;
import android.util.Log;

import com.appchina.usersdk.Account;
import com.appchina.usersdk.ErrorMsg;

import java.util.UUID;

public class YYHSDKAPI {

    private static final String TAG = "YYHSDKAPI";
    private static final int NEXT_NONE = 0, NEXT_ACCOUNT = 1, NEXT_CANCEL = 2, NEXT_ERROR = 3;

    private static AccountCallback accountCallback;
    private static Account current;
    private static int next = NEXT_NONE;
    private static Account nextAccount;
    private static String nextError;
    private static boolean payAnswer;

    public static void startSplash(Activity activity, int orientation, int millis) {
        Log.i(TAG, "splash orientation " + orientation + " for " + millis + " ms");
    }

    public static void init(Activity activity, CPInfo info, AccountCallback callback) {
        Log.i(TAG, "init loginId " + info.loginId);
        accountCallback = callback;
    }

    public static void login(Activity activity, LoginCallback callback) {
        int answer = next;
        next = NEXT_NONE;
        if (answer == NEXT_CANCEL) {
            callback.onLoginCancel();
        } else if (answer == NEXT_ERROR) {
            callback.onLoginError(activity, new ErrorMsg(nextError));
        } else {
            Account account = answer == NEXT_ACCOUNT ? nextAccount : newAccount();
            current = account;
            callback.onLoginSuccess(activity, account);
        }
    }

    public static boolean isLogined() {
        return current != null;
    }

    /** Logs out and tells the account callback. */
    public static void logout() {
        current = null;
        if (accountCallback != null) {
            accountCallback.onLogout();
        }
    }

    /** The player switching account inside the SDK's own screens (called by tests). */
    public static void switchAccount(Account account) {
        Account old = current;
        current = account;
        if (accountCallback != null) {
            accountCallback.onSwitchAccount(old, account);
        }
    }

    public static void openAccountCenter(Activity activity) {
        Log.i(TAG, "account center");
    }

    public static void showToolbar(boolean visible) {
        Log.i(TAG, "toolbar " + visible);
    }

    /** Pays (code 0) when a test set payment to go through, else answers unpaid with code 1. */
    public static void startPay(Activity activity, PayParams params, PayResultCallback callback) {
        Log.i(TAG, "pay " + params);
        if (payAnswer) {
            callback.onPaySuccess(0, "paid");
        } else {
            callback.onPayFaild(1, "not paid");
        }
    }

    /** The next login answers with this account (null included). One-shot. */
    public static void setNextLogin(Account account) {
        next = NEXT_ACCOUNT;
        nextAccount = account;
    }

    /** The next login is cancelled. One-shot. */
    public static void setNextLoginCancel() {
        next = NEXT_CANCEL;
    }

    /** The next login fails with this message. One-shot. */
    public static void setNextLoginError(String message) {
        next = NEXT_ERROR;
        nextError = message;
    }

    /** Whether payments go through; stays until changed or reset. */
    public static void setPayAnswer(boolean paid) {
        payAnswer = paid;
    }

    /** Forgets the callback, the account, any set answers and the payment answer. */
    public static void reset() {
        accountCallback = null;
        current = null;
        next = NEXT_NONE;
        nextAccount = null;
        nextError = null;
        payAnswer = false;
    }

    private static Account newAccount() {
        String id = UUID.randomUUID().toString().replace("-", "");
        return new Account("yyh_" + id.substring(0, 10), UUID.randomUUID().toString().replace("-", ""));
    }
}
