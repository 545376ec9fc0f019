/*
 * Routes login, account-info, payment, unbind and lifecycle calls from one shared instance to
 * static helpers such as LoginUtils, UserInfoUtils, KarmaUtils and UnbindUtils. Callers get the
 * instance from getInstance() and call setActivity first, because stored tokens and
 * shared-preference values are read through that activity. Payment entry points register the
 * caller's callback on CallbackHisoka and track a start event. pay and versePay then either open
 * PayActivity or, when the Play services check fails, cancel and upload a failure funnel event;
 * payXsolla skips the check. The constructor parses the third-party plugin list into a map once
 * per instance.
 */
package com.jaltevia.user.core;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltevia.ad.core.ADSDK;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.VersePayCB;
import com.jaltevia.configuration.TriggerKeys;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.storage.TokenStorage;
import com.jaltevia.user.service.LoginService;
import com.jaltevia.user.service.SlgLoginService;
import com.jaltevia.user.util.KarmaUtils;
import com.jaltevia.user.util.LoginUtils;
import com.jaltevia.user.util.UnbindUtils;
import com.jaltevia.user.util.UserInfoUtils;
import com.jaltevia.user.view.PayActivity;

import java.util.HashMap;

import org.json.JSONArray;

public class PluginManager {

	private final static ILogger logger = LogFactory.getLogger();

	/**
	 * Activity used to read stored tokens and preference values; it stays null until setActivity
	 * is called.
	 */
	private Activity mActivity = null;

	/**
	 * Created on the first getInstance call and returned on every later one; slgLogin and its
	 * helpers read the activity from this field rather than from the current object.
	 */
	private static PluginManager pluginManager = null;

	/**
	 * Created on the first new-style SLG login and then reused.
	 */
	private LoginService loginService = null;

	/**
	 * Filled by initThirdSDK; it holds at most one entry, because every put uses the key
	 * Params.CONSTVALUE[112].
	 */
	private HashMap<String, String> mThirdSDKClassesMap;

	/**
	 * Parsing runs here, so it happens once for the singleton and again for any instance
	 * constructed directly.
	 */
	public PluginManager() {
		initThirdSDK();
	}

	public static PluginManager getInstance() {
		if (pluginManager == null) {
			pluginManager = new PluginManager();
		}
		return pluginManager;
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	private void initThirdSDK() {
		try {
			mThirdSDKClassesMap = new HashMap<String, String>();
			String third = GameHelp.getThirdPlugin();
			// A null or empty plugin string leaves the map empty.
			if (TextUtils.isEmpty(third)) {
				return;
			}
			JSONArray array = new JSONArray(third);
			int length = array.length();
			// Each array element is an object whose plugin name is read under the
			// Params.CONSTVALUE[141] key; a later matching name replaces an earlier one in the
			// map.
			for (int i = 0; i < length; i++) {
				String pluginName = array.getJSONObject(i).getString(Params.CONSTVALUE[141]);
				logger.debug("pluginName = " + pluginName);
				if (pluginName.contains(Params.CONSTVALUE[112])) {
					mThirdSDKClassesMap.put(Params.CONSTVALUE[112], pluginName);
				}
			}
		} catch (Exception e) {
			// Malformed JSON or a missing key ends the loop; entries stored before the failure
			// remain in the map.
			logger.error("occur exception: " + e);
		}
	}

	public void guestLogin() {
		String token = TokenStorage.get(mActivity);

		// A stored token resumes that account; with no stored token, a new guest login starts.
		if (TextUtils.isEmpty(token)) {
			LoginUtils.loginWithGuest();
		} else {
			LoginUtils.loginWithToken(token);
		}
	}

	public void getShortCode(String email) {
		// The stored token is passed as read, without the emptiness check that guestLogin makes.
		String token = TokenStorage.get(mActivity);
		LoginUtils.getShortCode(email, token);
	}

	public void verifyShortCode(String shortCode) {
		String token = TokenStorage.get(mActivity);
		LoginUtils.verifyShortCode(token, shortCode);
	}

	public void switchShortCode(String token) {
		// An empty token is only logged, and no login request is made.
		if (TextUtils.isEmpty(token)) {
			logger.error("empty token");
		} else {
			LoginUtils.loginWithToken(token);
		}
	}

	public void verseGuestLogin() {
		LoginUtils.verseLoginGuestWithUser();
	}

	public void slgLogin() {
		// TriggerKeys chooses between the token-or-guest flow in slgLoginServiceOld and the
		// LoginService object in slgLoginServiceNew.
		if (TriggerKeys.useOldSlgLoginService(pluginManager.getActivity())) {
			slgLoginServiceOld();
		} else {
			slgLoginServiceNew();
		}
	}

	private void slgLoginServiceOld() {
		String token = TokenStorage.get(pluginManager.getActivity());

		if (TextUtils.isEmpty(token)) {
			LoginUtils.slgLoginGuestWithUser();
		} else {
			LoginUtils.slgLoginWithToken(token);
		}
	}

	private void slgLoginServiceNew() {
		// The service is built with the activity current on the first call and reused afterwards,
		// even if setActivity later changes the activity.
		if (loginService == null) {
			loginService = new SlgLoginService(pluginManager.getActivity());
		}
		loginService.login();
	}

	public void verseLogin(String account, String pwd) {
		LoginUtils.verseLoginWithUser(account, pwd);
	}

	public void verseMinorLogin(String account, String pwd) {
		LoginUtils.verseLoginWithMinor(account, pwd);
	}

	public void verseBind(String account, String pwd) {
		LoginUtils.verseBindWithUser(account, pwd);
	}

	public void register(String account, String pwd) {
		LoginUtils.register(account, pwd);
	}

	public void qrCodeLogin(String qrCodeResult) {
		LoginUtils.verseLoginWithQrCode(qrCodeResult);
	}

	public void tokenLogin(){
		// Four values come from shared preferences; the credential passed on is tokenHead followed
		// directly by token, with no separator added.
		String cpToken = GameUtils.getValuefromSP(mActivity, "cpToken");
		String token = GameUtils.getValuefromSP(mActivity, "token");
		String tokenHead = GameUtils.getValuefromSP(mActivity, "tokenHead");
		String refreshToken = GameUtils.getValuefromSP(mActivity, "refreshToken");
		logger.debug("token: "+tokenHead+token);

		UserInfoUtils.refreshToken(tokenHead+token, cpToken, refreshToken);
	}

	public void requestWebUrl(){
		String token = GameUtils.getValuefromSP(mActivity, "token");
		String tokenHead = GameUtils.getValuefromSP(mActivity, "tokenHead");

		// Uses the same combined tokenHead+token credential as tokenLogin, without cpToken or
		// refreshToken.
		UserInfoUtils.requestWebUrl(tokenHead+token);
	}

	public void getVerseUserInfo(){
		String token = GameUtils.getValuefromSP(mActivity, "token");
		String tokenHead = GameUtils.getValuefromSP(mActivity, "tokenHead");
		logger.debug("token: "+tokenHead+token);

		UserInfoUtils.getVerseUserInfo(tokenHead+token);
	}

	public void getCPToken(){
		String token = GameUtils.getValuefromSP(mActivity, "token");
		String tokenHead = GameUtils.getValuefromSP(mActivity, "tokenHead");
		logger.debug("token: "+tokenHead+token);

		UserInfoUtils.getCpToken(tokenHead+token);
	}

	public void sendCode(String email,int type){
		LoginUtils.sendCode(email,type);
	}

	public void setUserName(String userName){
		String token = GameUtils.getValuefromSP(mActivity, "token");
		String tokenHead = GameUtils.getValuefromSP(mActivity, "tokenHead");

		logger.debug("token: "+tokenHead+token);

		UserInfoUtils.setUserName(userName, tokenHead+token);
	}	

	public void initActivity(final Activity activity, InitCB cb) {

		// Reports success at once; the activity argument is not used.
		cb.onInitSuccess();
	}

	public void onStart(Activity activity) {

	}

	public void onPause(Activity activity) {

	}

	public void onResume(Activity activity) {

	}

	public void onDestory(Activity activity) {
		// The disconnect runs first because System.exit ends the process, and no code after it
		// executes.
		KarmaUtils.disconnectGpService();
		System.exit(0);
	}

	public void onExit(Activity activity) {

	}

	public void loginOut(Activity activity) {
	}

	public void pay(Activity activity, PayCB cb, UserOrder userOrder) {
		// The callback is stored before the Play services check, so payCancel below runs with this
		// caller's callback already in place.
		CallbackHisoka.getInstance().setPayCB(cb);

		EventBean event = new EventBean("AdjustStartPay", "");
		ADSDK.getInstance().trackEvent(event);


		// When the check fails, the caller is told the payment was cancelled; a funnel event is
		// uploaded only if both the order and its pay id are non-null.
		if (!GameHelp.checkPlayServices(activity, true)) {

			CallbackHisoka.getInstance().payCancel();
			if (userOrder == null) {
				return;
			}

			String orderSn = userOrder.getPayId();
			if (orderSn == null) {
				return;
			}

			String karmaOrderSn = userOrder.getTransId();
			if (karmaOrderSn == null) {
				// A missing transaction id is replaced by Params.CONSTVALUE[101], the same value
				// that is sent as the third-party id.
				karmaOrderSn = Params.CONSTVALUE[101];
			}

			PayEventBean payEventBean = new PayEventBean(orderSn);

			payEventBean.setPayStatus(Params.CONSTVALUE[25]);
			// On this path the fail code "31" and the retry count "0" are constants; the bean is
			// uploaded as JSON under event id 330004.
			payEventBean.setFailCode("31");
			payEventBean.setPlatformTransid(karmaOrderSn);
			payEventBean.setThirdTransid(Params.CONSTVALUE[101]);
			payEventBean.setStep(Params.CONSTVALUE[320]);
			payEventBean.setProductSn(KarmaUtils.getProductSnByMarkMsg(userOrder));
			payEventBean.setIap(userOrder.getProductId());
			payEventBean.setRetryTimes("0");

			GameUtils.uploadPayPunnel(activity, "sdk_pay_handleCallback", "330004", "SdkPayFunnel",
					new Gson().toJson(payEventBean));
		} else {
			// With Play services available, the order is handed to PayActivity, which carries the
			// payment from here.
			KarmaUtils.openActivity(activity, PayActivity.class, null, null, userOrder);
		}

	}
	
	/**
	 * Unlike pay, this makes no Play services check, so PayActivity always opens.
	 */
	public void payXsolla(Activity activity, PayCB cb, UserOrder userOrder) {
		CallbackHisoka.getInstance().setPayCB(cb);

		EventBean event = new EventBean("AdjustStartPay", "");
		ADSDK.getInstance().trackEvent(event);

		KarmaUtils.openActivity(activity, PayActivity.class, null, null, userOrder);
		
	}

	/**
	 * Mirrors pay, but registers a VersePayCB, cancels through payVerseCancel and opens
	 * PayActivity through openVerseActivity.
	 */
	public void versePay(Activity activity, VersePayCB cb, UserOrder userOrder) {
		CallbackHisoka.getInstance().setVersePayCB(cb);

		EventBean event = new EventBean("AdjustStartPay", "");
		ADSDK.getInstance().trackEvent(event);

		if (!GameHelp.checkPlayServices(activity, true)) {

			CallbackHisoka.getInstance().payVerseCancel();
			if (userOrder == null) {
				return;
			}

			String orderSn = userOrder.getPayId();
			if (orderSn == null) {
				return;
			}

			String karmaOrderSn = userOrder.getTransId();
			if (karmaOrderSn == null) {
				karmaOrderSn = Params.CONSTVALUE[101];
			}

			PayEventBean payEventBean = new PayEventBean(orderSn);

			payEventBean.setPayStatus(Params.CONSTVALUE[25]);
			payEventBean.setFailCode("31");
			payEventBean.setPlatformTransid(karmaOrderSn);
			payEventBean.setThirdTransid(Params.CONSTVALUE[101]);
			payEventBean.setStep(Params.CONSTVALUE[320]);
			payEventBean.setProductSn(KarmaUtils.getProductSnByMarkMsg(userOrder));
			payEventBean.setIap(userOrder.getProductId());
			payEventBean.setRetryTimes("0");

			GameUtils.uploadPayPunnel(activity, "sdk_pay_handleCallback", "330004", "SdkPayFunnel",
					new Gson().toJson(payEventBean));
		} else {
			KarmaUtils.openVerseActivity(activity, PayActivity.class, null, null, userOrder);
		}

	}

	public void unbind(int code) {
		logger.debug("start unbind: %s", code);
		String provider = "";
		String uid = "";
		// Codes 0, 1 and 4 each select a provider and the matching uid from CallbackHisoka; any
		// other code leaves both empty and still calls unbindUser.
		if (code == 0) {
			provider = Params.CONSTVALUE[73];
			uid = CallbackHisoka.getInstance().getCurGoogleUid();
		} else if (code == 1) {
			provider = Params.CONSTVALUE[131];
			uid = CallbackHisoka.getInstance().getCurFacebookUid();
		} else if (code == 4) {
			provider = "GoogleSignIn";
			uid = CallbackHisoka.getInstance().getCurrentGoogleSignInAccountId();
		}
		UnbindUtils.unbindUser(provider, uid);
	}

}
