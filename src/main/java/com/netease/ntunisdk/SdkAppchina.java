/*
 * Adapts the appchina YYHSDKAPI to the SdkBase channel interface. init builds a CPInfo from stored
 * properties, posts a splash screen and registers an account callback; login, pay, logout and the
 * account centre are then forwarded to YYHSDKAPI with the context cast to Activity. Login and
 * account-switch results copy the user name and ticket into the UIN and SESSION properties and are
 * reported through loginDone and logoutDone. checkOrder stores the order in mOrder, builds
 * PayParams from it, and the pay callback sets its status before checkOrderDone reports it.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.appchina.usersdk.Account;
import com.appchina.usersdk.ErrorMsg;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.yyh.sdk.AccountCallback;
import com.yyh.sdk.CPInfo;
import com.yyh.sdk.LoginCallback;
import com.yyh.sdk.PayParams;
import com.yyh.sdk.PayResultCallback;
import com.yyh.sdk.YYHSDKAPI;

public class SdkAppchina extends SdkBase {

	private final static String TAG = "UniSDK appchina";
	private final static String CST_CHANNEL = "appchina";// appchina
	private final static String CST_SDK_VERSION = "7.5.1";  // SDK版本

	/**
	 * Order currently being paid; each checkOrder replaces it, and the pay callback updates
	 * whatever order is stored when it fires.
	 */
	private OrderInfo mOrder;
	/**
	 * Set only after YYHSDKAPI.init returns, so hasLogin answers false before init.
	 */
	private boolean mInitOK;

	public SdkAppchina(Context ctx) {
		super(ctx);
	}
	
	public void init(OnFinishInitListener initListener) {
		UniSdkUtils.i(TAG, "begin init ... ");

		setFeature("FEATURE_HAS_MANAGER", true);
		setFeature("FEATURE_HAS_LOGOUT", true);
		setFeature("FEATURE_NEED_UNITED_LOGIN", true);

		final CPInfo cpinfo = generateCPInfo();
		final Activity activity = (Activity) myCtx;
		View v = activity.findViewById(android.R.id.content);
		// The splash is skipped when the content view is not found; posting defers it to the UI
		// thread after the current work.
		if (v != null) {
			v.post(new Runnable() {
				public void run() {
					YYHSDKAPI.startSplash(activity, cpinfo.orientation, 3000);
				}
			});
		}

		YYHSDKAPI.init((Activity) myCtx, cpinfo, mAccountCallback);
		
		// Success (0) is reported at once, without waiting for any SDK result, and before mInitOK
		// is set.
		initListener.finishInit(0);
		mInitOK = true;
	}
	
	public void login() {
		UniSdkUtils.i(TAG, "begin login ... ");
		
		performLogin();
	}
	
	public String getLoginSession() {
		return hasLogin() ? getPropStr("SESSION") : "not_login";
	}

	public String getLoginUid() {
		return !hasLogin() ? "" : getPropStr("UIN");
	}
	
	public void checkOrder(OrderInfo order) {
		UniSdkUtils.i(TAG, "begin checkOrder ... ");
		
		// A null order is ignored and no checkOrderDone is sent.
		if (order != null) {
			mOrder = order;
			performPay(generatePayParam());
		}
	}
	
	public void logout() {
		UniSdkUtils.i(TAG, "begin logout ..");	
		
		YYHSDKAPI.logout();
	}
	
	public boolean hasLogin() {
		UniSdkUtils.i(TAG, "begin hasLogin ..");

		// Answers false unless init has finished and the context is an Activity; only then is
		// YYHSDKAPI.isLogined asked.
		return mInitOK && myCtx != null && myCtx instanceof Activity ? YYHSDKAPI.isLogined() : false;
	}
	
	public void openManager() {
		UniSdkUtils.i(TAG, "begin openManager ..");
		
		if (myCtx != null) {
			YYHSDKAPI.openAccountCenter((Activity) myCtx);
		}
	}
	
	public void upLoadUserInfo() {
	}
	
	public void exit() {
		UniSdkUtils.i(TAG, "begin exit ..");
		
		super.exit();
	}
	
	public void setFloatBtnVisible(boolean v) {
		UniSdkUtils.i(TAG, "begin SdkAppchina setFloatBtnVisible, v:" + v);
		
		YYHSDKAPI.showToolbar(v);
	}
	
	public void setDebugMode(boolean v) {
	}
	
	public String getSDKVersion() {
		return CST_SDK_VERSION;   
	}
	
	public String getUniSDKVersion() {
		return CST_SDK_VERSION;
	}

	public String getChannel() {
		return CST_CHANNEL;
	}


	private AccountCallback mAccountCallback = new AccountCallback() {

		@Override
		public void onSwitchAccount(Account old, Account current) {
			if (current == null) {
				UniSdkUtils.e(TAG, "onSwitchAccount : crt is null");
			} else {
				UniSdkUtils.i(TAG, String.format("onSwitchAccount >> [userName = %s]", current.userName));
				// The old account is reported as logged out before the new credentials are stored
				// and a login is reported, so listeners see logout then login.
				resetCommonProp();
				logoutDone(0);
				setPropStr("UIN", current.userName);
				setPropStr("SESSION", current.ticket);
				setLoginStat(1);
				loginDone(0);
			}
		}

		@Override
		public void onLogout() {
			UniSdkUtils.i(TAG, "onLogout");
			// logoutDone is sent only when the LOGIN_STAT property is 1, so a logout notice while
			// not logged in reports nothing.
			if (getPropInt("LOGIN_STAT", 0) == 1) {
				UniSdkUtils.i(TAG, "logoutDone");
				resetCommonProp();
				logoutDone(0);
			}
		}
	};

	private CPInfo generateCPInfo() {
		CPInfo cpinfo = new CPInfo();

		cpinfo.needAccount = true;
		cpinfo.loginId = getPropInt("APPID", 0);
		cpinfo.loginKey = getPropStr("APP_KEY");
		cpinfo.appid = getPropStr("CPID");
		cpinfo.privateKey = getPropStr("APP_SECRET");
		cpinfo.publicKey = getPropStr("CP_KEY");
		// 1 = portrait, 0 = landscape
		cpinfo.orientation = getPropInt("SCR_ORIENTATION", 1) == 1 ? 1 : 0;

		UniSdkUtils.i(TAG, "cpinfo.loginId = " + cpinfo.loginId);
		// Only whether the keys are set is logged, not their values.
		UniSdkUtils.i(TAG, "cpinfo.loginKey set = " + !TextUtils.isEmpty(cpinfo.loginKey));
		UniSdkUtils.i(TAG, "cpinfo.appid = " + cpinfo.appid);
		UniSdkUtils.i(TAG, "cpinfo.privateKey set = " + !TextUtils.isEmpty(cpinfo.privateKey));
		UniSdkUtils.i(TAG, "cpinfo.publicKey = " + cpinfo.publicKey);

		return cpinfo;
	}

	private PayParams generatePayParam() {
		PayParams payParam = new PayParams();

		int waresid = getWaresId();
		// Total price is unit price times count, e.g. 6.0 × 3 = 18.0.
		float price = mOrder.getProductCurrentPrice() * mOrder.getCount() ;
		String waresName = mOrder.getProductName();
		String notifyUrl = getPropStr("PAY_CB_URL");
		String cporderid = mOrder.getOrderId();

		UniSdkUtils.i(TAG, "waresid = " + waresid);
		UniSdkUtils.i(TAG, "price = " + price);
		UniSdkUtils.i(TAG, "waresName = " + waresName);
		UniSdkUtils.i(TAG, "notifyUrl = " + notifyUrl);
		UniSdkUtils.i(TAG, "cporderid = " + cporderid);

		// The order id is passed both as cporderid and as the private info field.
		payParam.buildWaresid(waresid)
				.buildWaresName(waresName)
				.buildCporderid(cporderid)
				.buildPrice(price)
				.buildNotifyurl(notifyUrl)
				.buildCpprivateinfo(cporderid);

		return payParam;
	}

	private int getWaresId() {
		// A channel-specific product id stored under "appchina" wins; the generic product id is
		// used when it is empty or absent.
		String pid = mOrder.getSdkPids().get(CST_CHANNEL);
		if (TextUtils.isEmpty(pid)) {
			pid = mOrder.getProductId();
		}

		int waresId = -1;
		try {
			// A non-numeric id such as "gem_01", or null, throws NumberFormatException and leaves
			// -1.
			waresId = Integer.parseInt(pid);
		} catch (NumberFormatException e) {
			UniSdkUtils.e(TAG, "error pid :" + e.getMessage());
		}
		return waresId;
	}

	// 登录
	private void performLogin() {
		UniSdkUtils.i(TAG, "perform YYHSDKAPI.login");

		YYHSDKAPI.login((Activity) myCtx, new LoginCallback() {
			@Override
			public void onLoginSuccess(Activity activity, Account account) {
				// Error code 10 is used for a missing account and for login errors, 1 for a
				// cancel, 0 for success.
				if (account == null) {
					UniSdkUtils.e(TAG, "onLoginSuccess : account is null");
					loginDone(10);
				} else {
					// The toolbar is shown only after a successful login.
					YYHSDKAPI.showToolbar(true);
					UniSdkUtils.i(TAG, String.format("login onLoginSuccess >> [userName = %s]", account.userName));
					setPropStr("UIN", account.userName);
					setPropStr("SESSION", account.ticket);
					setLoginStat(1);
					loginDone(0);
				}
			}

			@Override
			public void onLoginError(Activity activity, ErrorMsg error) {
				UniSdkUtils.e(TAG, "onLoginError : " + (error != null ? error.message : ""));
				loginDone(10);
			}

			@Override
			public void onLoginCancel() {
				UniSdkUtils.i(TAG, "onLoginCancel");
				loginDone(1);
			}
		});
	}

	private void performPay(PayParams param) {
		UniSdkUtils.i(TAG, "perform YYHSDKAPI.pay");
		if (param != null) {
		UniSdkUtils.i(TAG, param.toString());
		}else{
			UniSdkUtils.i(TAG, "param null");
		}
		// The callbacks read mOrder, so a second checkOrder before this payment returns makes them
		// update the newer order.
		YYHSDKAPI.startPay((Activity) myCtx, param, new PayResultCallback() {

			@Override
			public void onPaySuccess(int resultCode, String resultInfo) {
				UniSdkUtils.i(TAG, "resultCode ="+resultCode);

				// Result code 0 marks the order status 2; any other code in this callback marks it
				// 3, the same status onPayFaild sets.
				if (resultCode == 0) {
					UniSdkUtils.i(TAG, "pay success");
					mOrder.setOrderStatus(2);
				} else {
					UniSdkUtils.e(TAG, "pay fail,resultInfo = " + resultInfo);
					mOrder.setOrderStatus(3);
				}

				checkOrderDone(mOrder);
			}

			@Override
			public void onPayFaild(int resultCode, String resultInfo) {
				UniSdkUtils.i(TAG, "resultCode ="+resultCode);
				UniSdkUtils.e(TAG, "pay fail,resultInfo = " + resultInfo);

				mOrder.setOrderStatus(3);
				checkOrderDone(mOrder);
			}
		});
	}
}
