/*
 * Karma forwards the game's login, bind, switch, payment, invite, share and local-push calls to
 * the PluginManager plugin and helper utilities, and stores each caller's callback in the
 * CallbackHisoka singleton before the request starts. Startup is staged: initActivity waits until
 * native init and launch data are ready, retrying every 300 ms, then starts the plugin and, on
 * success, the analytics, ad, push and share modules before telling the caller. Payments keep at
 * most one pending caller callback in a list held by KarmaSDK; checkCPPayCallBack fills it,
 * syncPayCallBack empties it, and lifecycle hooks fail any payment left open. Verse operations
 * check the stored token's age and refresh it on a background thread first when it is near expiry.
 * Local push requests go as Messenger messages to a bound LocalPushNewService.
 */
package com.jaltevia.core.implement;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaltevia.abtest.ABTest;
import com.jaltevia.ad.core.ADSDK;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.KarmaPushBean;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.CPTokenCB;
import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.CheckPayCB;
import com.jaltevia.callback.FacebookFriendsCB;
import com.jaltevia.callback.GetPriceCB;
import com.jaltevia.callback.GetShortCodeCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.InviteCB;
import com.jaltevia.callback.IsTokenVailidCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.QueryBindListCB;
import com.jaltevia.callback.RegisterCB;
import com.jaltevia.callback.RequestWebUrlCB;
import com.jaltevia.callback.SendCodeCB;
import com.jaltevia.callback.SetUserNameCB;
import com.jaltevia.callback.ShareCB;
import com.jaltevia.callback.SlgLoginCB;
import com.jaltevia.callback.SlgSwitchUserCB;
import com.jaltevia.callback.SwitchUserCB;
import com.jaltevia.callback.UnbindThirdCB;
import com.jaltevia.callback.UserInfoCB;
import com.jaltevia.callback.VerifyShortCodeCB;
import com.jaltevia.callback.VerseBindCB;
import com.jaltevia.callback.VerseLoginCB;
import com.jaltevia.callback.VersePayCB;
import com.jaltevia.core.BaseChannel;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.InviteUtils;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LocalPushNewService;
import com.jaltevia.core.Params;
import com.jaltevia.core.VerseInviteUtils;
import com.jaltevia.configuration.TriggerKeys;
import com.jaltevia.cs.CSSDK;
import com.jaltevia.gs.GSSDK;
import com.jaltevia.gs.ReportData;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.notification.PermissionManager;
import com.jaltevia.share.ShareSDK;
import com.jaltevia.storage.TokenStorage;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.core.PluginManager;
import com.jaltevia.user.util.FacebookFriendsUtils;
import com.jaltevia.user.util.KarmaUtils;
import com.jaltevia.user.util.ThirdService;
import com.jaltevia.user.util.UserInfoUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Karma extends BaseChannel{

	private static final ILogger logger = LogFactory.getLogger();
	/**
	 * Activity that pay results are posted to. It is set by pay, versePay and payXsolla and read
	 * by syncPayCallBack and syncVersePayCallBack, which dereference it, so a result can only be
	 * delivered after one of the pay methods has stored it.
	 */
	private Activity mPayActivity;
	/**
	 * Caller's init callback, kept so that a start deferred to the retry timer can still report to
	 * it.
	 */
	private InitCB cpInitCb;
	/**
	 * Null until init runs on the UI thread; the login, account and lifecycle methods check it and
	 * do nothing while it is null, but the pay methods do not check it.
	 */
	private PluginManager mPlugin;
	/**
	 * Status codes passed to syncPayCallBack and syncVersePayCallBack: 0 is cancel, -1 is fail, 1
	 * is success. Any other value delivers nothing but still clears the pending callback.
	 */
	private final int PAY_CANCEL = 0;
    private final int PAY_FAILED = -1;
    private final int PAY_SUC = 1;

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs Karma and throws if
	 * that thread has none, so the instance has to be created on a thread with a Looper. The
	 * init-success work is posted through it.
	 */
	private final Handler handler = new Handler();

	public Karma() {

	}

    // Load bind/switch account data and start bind account sdk
	public void bindThirdUser(final Activity activity, final BindThirdCB cb, int tag) {
		try {
			// The callback is registered before any branch runs, so the failure paths below,
			// including the catch, can report to it through CallbackHisoka.
			CallbackHisoka.getInstance().setBindThirdCB(cb);
			// Google branch: without Play services it reports failure code 999 under the "bind"
			// action instead of opening the sign-in activity.
			if (tag == Params.TAG_GOOGLE) {
				Class gpBind = Class.forName(Params.CONSTVALUE[29]);
				boolean isSupport = GameHelp.checkPlayServices(activity, true);
				if (!isSupport) {
					CallbackHisoka.getInstance().handleCallback("bind",false, null, 999, Params.CONSTVALUE[25]);
				} else {
					// The activity gets three string extras whose keys come from CONSTVALUE[37],
					// [38] and [11]. The last one carries the mode "bind"; startSwitchUser opens
					// the same activities with "switchLogin".
					KarmaUtils.openActivity(activity, gpBind, new String[]{Params.CONSTVALUE[37], Params.CONSTVALUE[38], Params.CONSTVALUE[11]},
							new String[]{GameHelp.getCId(), GameHelp.getCSt(), "bind"}, null);
				}
			} else if (tag == Params.TAG_FACEBOOK) {
				Class fbBind = Class.forName(Params.CONSTVALUE[28]);
				KarmaUtils.openActivity(activity, fbBind, new String[]{Params.CONSTVALUE[37], Params.CONSTVALUE[38], Params.CONSTVALUE[11]},
						new String[]{GameHelp.getCId(), GameHelp.getCSt(), "bind"}, null);
			} else if (tag == Params.TAG_GOOGLE_SIGN_IN) {
				// The Google sign-in activity receives only the mode extra, without the CId and
				// CSt values.
				Class googleOneTapBind = Class.forName("com.jaltevia.user.acc.GoogleSignInActivity");
				KarmaUtils.openActivity(activity, googleOneTapBind,
						new String[]{Params.CONSTVALUE[11]},
						new String[]{"bind"}, null);
			} else {
				// Any other tag fails the bind with code -1, and no activity is started.
				logger.error("unsupported third platform tag: " + tag);
				CallbackHisoka.getInstance().bindFail(-1, "unsupported third platform tag: " + tag);
			}
		} catch (Exception e) {
			// Class.forName throws when the named activity class is not in the build; that and any
			// other exception end here and fail the bind with code 400.
			logger.error("occur exception: " + e);
			CallbackHisoka.getInstance().bindFail(400,
					"sdk internal exception:  " + e.getLocalizedMessage());
		}
	}

	public void deviceLogin(Activity activity, LoginCB cb) {
		// Guest login in the non-V2 mode; deviceLoginV2 reaches the same plugin call with the V2
		// flag set.
		startDeviceLogin(false, cb);
	}

	public void getShortCode(Activity activity, String account, GetShortCodeCB cb) {
		// The short-code calls share one pattern: reset the V2 flag, store the callback in
		// CallbackHisoka, then ask the plugin. Before init has created mPlugin, the call returns
		// and the callback is neither stored nor called.
		if(mPlugin != null) {
			CallbackHisoka.getInstance().setIsLoginV2(false);
			CallbackHisoka.getInstance().setmGetShortCodeCb(cb);
			mPlugin.getShortCode(account);
		}
	}

	public void verifyShortCode(Activity activity, String shortCode, VerifyShortCodeCB cb) {
		if(mPlugin != null) {
			CallbackHisoka.getInstance().setIsLoginV2(false);
			CallbackHisoka.getInstance().setmVerifyShortCodeCb(cb);
			mPlugin.verifyShortCode(shortCode);
		}
	}

	public void switchShortCode(Activity activity, String shortCode, LoginCB cb) {
		if(mPlugin != null) {
			CallbackHisoka.getInstance().setIsLoginV2(false);
			// Switching by short code reports through the ordinary LoginCB slot, not through a
			// separate switch callback.
			CallbackHisoka.getInstance().setLoginCB(cb);
			mPlugin.switchShortCode(shortCode);
		}
	}

	/**
	 * Shared by deviceLogin (false) and deviceLoginV2 (true). The flag and the callback are both
	 * stored before guestLogin starts, so they are in place by the time a result can arrive.
	 */
	private void startDeviceLogin(boolean isV2, LoginCB cb) {
		if(mPlugin != null) {
			CallbackHisoka.getInstance().setIsLoginV2(isV2);
			CallbackHisoka.getInstance().setLoginCB(cb);
			mPlugin.guestLogin();
		}
	}

	public void requestWebURL(Activity activity, RequestWebUrlCB cb){
		if(mPlugin != null) {
			CallbackHisoka.getInstance().setIsLoginV2(false);
			CallbackHisoka.getInstance().setmRequestWebUrlCB(cb);
			mPlugin.requestWebUrl();
		}
	}


	/**
	 * Called only from verseGuestLogin, and always with isV2 true.
	 */
	private void startVerseGuestLogin(boolean isV2, VerseLoginCB cb) {
		if(mPlugin != null) {
			CallbackHisoka.getInstance().setIsLoginV2(isV2);
			CallbackHisoka.getInstance().setVerseLoginCB(cb);
			mPlugin.verseGuestLogin();
		}
	}

	/**
	 * Called only from slgLogin, also with isV2 true; the result goes to the SlgLoginCB slot.
	 */
	private void startSlgGuestLogin(boolean isV2, SlgLoginCB cb) {
		if(mPlugin != null) {
			CallbackHisoka.getInstance().setIsLoginV2(isV2);
			CallbackHisoka.getInstance().setSlgLoginCB(cb);
			mPlugin.slgLogin();
		}
	}

	/**
	 * Account login and minor login (below) share the VerseLoginCB slot and differ only in the
	 * plugin method they call.
	 */
	private void startVerseLogin(boolean isV2, String userName, String pwd, VerseLoginCB cb) {
		if(mPlugin != null) {
			CallbackHisoka.getInstance().setIsLoginV2(isV2);
			CallbackHisoka.getInstance().setVerseLoginCB(cb);
			mPlugin.verseLogin(userName, pwd);
		}
	}

	private void startMinorLogin(boolean isV2, String userName, String pwd, VerseLoginCB cb) {
		if(mPlugin != null) {
			CallbackHisoka.getInstance().setIsLoginV2(isV2);
			CallbackHisoka.getInstance().setVerseLoginCB(cb);
			mPlugin.verseMinorLogin(userName, pwd);
		}
	}

	/**
	 * Reached from verseBind, either directly or after a successful token refresh.
	 */
	private void startVerseBind(boolean isV2, String userName, String pwd, VerseBindCB cb) {
		if(mPlugin != null) {
			CallbackHisoka.getInstance().setIsLoginV2(isV2);
			CallbackHisoka.getInstance().setVerseBindCB(cb);
			mPlugin.verseBind(userName, pwd);
		}
	}

    /**
     * Logs in from the stored token through the same VerseLoginCB slot as account login.
     */
    private void startTokenLogin(boolean isV2, VerseLoginCB cb) {
        if(mPlugin != null) {
            CallbackHisoka.getInstance().setIsLoginV2(isV2);
            CallbackHisoka.getInstance().setVerseLoginCB(cb);
            mPlugin.tokenLogin();
        }
    }


	@Override
	public void initActivity(Activity mActivity, InitCB cpInitCb) {
		super.initActivity(mActivity, cpInitCb);
		// Both fields are stored before the readiness checks because the deferred start in
		// startTimer reads them later through startInitSDK.
		this.cpInitCb = cpInitCb;
		this.mActivity = mActivity;

		// 首先尝试初始化so
		boolean suc_so = JniInterface.getInstance().init();
		// If native init is not ready yet, or the launch data below is not finished, polling takes
		// over and this call returns. The caller's callback fires only after init eventually runs.
		if(!suc_so) {
			logger.debug("第一次so未初始化完");
			startTimer();
			return;
		}

		// 其次获取AId
		boolean isLaunchFinish = KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish();
		if(!isLaunchFinish) {
			logger.debug("第一次gAidBean未初始化完");
			startTimer();
			return;
		}

		logger.debug("一次成功");
		startInitSDK();

	}

	/**
	 * Lets the immediate path and the timer path start init with the same stored activity and
	 * callback.
	 */
	private void startInitSDK() {
		init(mActivity, cpInitCb);
	}

	/**
	 * Holds the pending retry timer; startTimer replaces it and stopTimer cancels it. After a
	 * successful retry, it still points at the timer whose thread ran the init.
	 */
	private Timer checkInitTimer = null;
	private void init(final Activity activity, final InitCB initCB) {
		// Plugin setup runs on the activity's UI thread whichever thread called init, including
		// the retry timer thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPlugin = PluginManager.getInstance();
				mPlugin.setActivity(activity);
				mPlugin.initActivity(activity, new InitCB() {

					@Override
					public void onInitSuccess() {
						logger.debug( "sdk plugin init success");

						// Success work is posted through handler and runs in this order:
						// analytics, ads, notification channel, push binding, share, the caller's
						// callback, then the SDK-initialised flag, fail-data reporting and the
						// info log. As a result, the caller's onInitSuccess runs before
						// setbSdkInit(true).
						handler.post(new Runnable() {
							public void run() {
								GSSDK.initSDK(activity);
								ADSDK.getInstance().initAdSDK(activity);
								GameHelp.initNotifyChannel(activity);
								initPushService(activity);
								ShareSDK.getInstance().initShareSDK(activity);
								logger.debug("init success");
								initCB.onInitSuccess();
								KarmaSDK.getInstance().setbSdkInit(true);
								reportFailData();
								printSDKInfo(activity);
							}
						});
					}
					@Override
					public void onInitFailed() {
						// Plugin init failure goes straight to the caller, and none of the modules
						// above are initialised.
						initCB.onInitFailed();
					}

				});
			}
		});
	}

	private void reportFailData() {
		// The thread exits right after scheduling. The Timer keeps its own thread and calls
		// ReportData.reportFailData at once and then every 120000 ms (2 × 60 × 1000). Each call of
		// this method starts another such Timer.
		new Thread() {
			@Override
			public void run() {
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						ReportData.reportFailData();
					}
				}, 0, 2 * 60 * 1000);
			}
		}.start();
	}

	/**
	 * Debug dump of configuration values read from GameHelp; it changes no state.
	 */
	private void printSDKInfo(Activity activity) {
		StringBuilder sb = new StringBuilder();
		sb.append("SDK info: \n");
		sb.append("SDKVersion = " + GameHelp.getSDKVersion() + "\n");
		sb.append("ChannelId = " + GameHelp.getChannelId(activity) + "\n");
		sb.append("ChannelName = " + GameHelp.getChannelName(activity) + "\n");
		sb.append("AppId =" + GameHelp.getAppId(activity) + "\n");
		sb.append("CpId = " + GameHelp.getCpId(activity) + "\n");
		sb.append("CpName = " + GameHelp.getCpName() + "\n");
		sb.append("URp = " + GameHelp.getURp() + "\n");
		sb.append("CountryName = " + GameHelp.getPublishRegion() + "\n");
		sb.append("CId = " + GameHelp.getCId() + "\n");
		sb.append("CSt = " + GameHelp.getCSt() + "\n");
		sb.append("SDKUrl = " + GameHelp.getSdkUrl(activity) + "\n");
		sb.append("GRp = " + GameHelp.getGRp() + "\n");
		sb.append("UploadUrl = " + GameHelp.getUploadUrl(activity) + "\n");
		sb.append("GSUrl = " + GameHelp.getGSUrl(activity) + "\n");
		sb.append("UserUrl = " + GameHelp.getUserUrl() + "\n");
		sb.append("ADImply = " + GameHelp.getADImply() + "\n");
		sb.append("LoginImply = " + GameHelp.getLoginImply() + "\n");
		sb.append("GSImply = " + GameHelp.getGSImply() + "\n");
		sb.append("PayImply = " + GameHelp.getPayImply() + "\n");
		sb.append("ThirdPlugin = " + GameHelp.getThirdPlugin() + "\n");
		sb.append("NoticePrefix = " + GameHelp.getNoticePrefix() + "\n");
		sb.append("SpecialName = " + GameHelp.getSpecialName() + "\n");
		logger.debug(sb.toString());
	}

	private void startTimer() {
		// Cancelling first keeps at most one retry timer alive. When this runs from inside the
		// timer's own task, cancel lets the running task finish, and a fresh one-shot timer is
		// made for the next try.
		stopTimer();

		checkInitTimer = new Timer();

		// This is a one-shot task after 300 ms, not a repeating schedule. Each failed check calls
		// startTimer again, so readiness is polled every 300 ms until both checks pass.
		checkInitTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				boolean suc_so = JniInterface.getInstance().init();
				if(!suc_so) {
					startTimer();
					return;
				}
				//其次获取AId
				boolean isLaunchFinish = KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish();
				if(!isLaunchFinish) {
					startTimer();
					return;
				}
				// The timer thread is given a Looper before init starts. Looper.loop() then blocks
				// this thread for as long as the looper runs, so the timer's thread stays held by
				// it.
				Looper.prepare();
				logger.debug("timer fire, begin to init sdk ...");
				startInitSDK();
				Looper.loop();
			}
		}, 300);
	}


	private void stopTimer() {
		// Does nothing when no timer is pending.
		if (checkInitTimer != null) {
			checkInitTimer.cancel();
			checkInitTimer = null;
		}
	}

	@Override
	public void initApplication(Context context) {
		super.initApplication(context);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
		// Results reach the share module after the base class has handled them.
		ShareSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		// A/B test setup happens before the launch intent is checked for an invite code.
		initAbtest(activity);
		reportInviteInfoIfNeed(activity.getIntent());
	}

	/**
	 * Reads the "invitecode" query parameter of the launch URI. A missing intent, a missing URI or
	 * an empty code ends the method without any report.
	 */
	private void reportInviteInfoIfNeed(Intent intent) {
		if(intent == null) {
			return;
		}
		Uri uri = intent.getData();
		if (uri == null) {
			return;
		}
		String inviteCode= uri.getQueryParameter("invitecode");
		if (inviteCode!= null && !TextUtils.isEmpty(inviteCode)) {
			logger.debug("invite code: " + inviteCode);
			// App id "10020" sends the code to VerseInviteUtils and every other app id sends it to
			// InviteUtils; both receive the value 1 and the activity stored by initActivity.
			if(GameHelp.getAppId(null).equals("10020")){
				VerseInviteUtils.handleInviteCode(inviteCode,mActivity,1);
			}else {
				InviteUtils.handleInviteCode(inviteCode, mActivity, 1);
			}
		}
	}
	private void initAbtest(Activity activity) {
		ABTest.init(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		// Any payment still waiting for a result is reported with fail code 36 and failed before
		// the plugin is destroyed.
		checkMissOrder(1);
		if(mPlugin != null) {
			mPlugin.onDestory(activity);
		}
		if(isBindPushService) {
			// unbindService does not call onServiceDisconnected, so the messenger and the flag are
			// reset by hand here.
			activity.unbindService(mServiceConnection);
			mMessenger = null;
			isBindPushService = false;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Same invite-code routing as reportInviteInfoIfNeed, applied to the new intent and with
		// the URI logged.
		if (intent != null){
			Uri uri = intent.getData();
			if(uri != null){
				String inviteCode= uri.getQueryParameter("invitecode");
				logger.debug("uri: %s, inviteCode: %s", uri, inviteCode);
				if (inviteCode!= null && !TextUtils.isEmpty(inviteCode)) {
					if(GameHelp.getAppId(null).equals("10020")){
						VerseInviteUtils.handleInviteCode(inviteCode,mActivity,1);
					}else {
						InviteUtils.handleInviteCode(inviteCode, mActivity, 1);
					}
				}
			}
		}
		// Runs after the invite handling whether or not the intent carried a code; an outstanding
		// payment is reported with fail code 35 and failed.
		checkMissOrder(0);
	}

	/**
	 * 说明：支付掉单检查
	 */
	private void checkMissOrder(int typeId) {
		// Returns at once when no payment callback is pending. Otherwise syncPayCallBack is called
		// with PAY_FAILED on every path: without an order or payId no funnel event is sent, and
		// with both one event is uploaded first.
		if (KarmaSDK.getInstance().getCPPayCBList().size() == 0){
			return;
		}

		UserOrder order = KarmaSDK.getInstance().getUserOrder();
		if(order == null) {
			syncPayCallBack(PAY_FAILED,null);
			return;
		}
		String pId = order.getPayId();
		if(pId == null){
			syncPayCallBack(PAY_FAILED,null);
			return;
		}
		String tId = order.getTransId();
		if(tId == null){
			// Missing transaction ids are replaced by CONSTVALUE[101], so the funnel event never
			// carries null ids.
			tId = Params.CONSTVALUE[101];
		}

		String thirdTransId = order.getChannelTransId();
		if (thirdTransId == null){
			thirdTransId = Params.CONSTVALUE[101];
		}

		String status = "" ;
		String failCode = "";
		// typeId 0 (from onNewIntent) gives fail code 35 and typeId 1 (from onDestroy) gives 36.
		// Any other value leaves the status and the code as empty strings.
		switch (typeId){
			case 0:
				failCode = "35";
				status = Params.PAYFAIL_ICON_NEWINTENT;
				break;
			case 1:
				failCode = "36";
				status = Params.PAYFAIL_KILL_PROCESS;
				break;
		}
		PayEventBean punnelBean = new PayEventBean(pId);
		punnelBean.setPayStatus(status);
		punnelBean.setPlatformTransid(tId);
		punnelBean.setThirdTransid(thirdTransId);
		punnelBean.setStep(order.getStep());
		// The status string is also used as the fail reason.
		punnelBean.setFailReason(status);
		punnelBean.setFailCode(failCode);
		punnelBean.setProductSn(KarmaUtils.getProductSnByMarkMsg(order));
		punnelBean.setIap(order.getProductId());
		punnelBean.setRetryTimes(order.getRetryTimes());

		// The upload happens before the failure callback and uses the SDK context rather than an
		// activity.
		GameUtils.uploadPayPunnel(KarmaSDK.getInstance().getContext(), "sdk_pay_handleCallback", "330004", "SdkPayFunnel", new Gson().toJson(punnelBean));
		syncPayCallBack(PAY_FAILED,null);
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		// The plugin pause is skipped before init, while the share pause runs regardless.
		if(mPlugin != null){
			mPlugin.onPause(activity);
		}
		ShareSDK.getInstance().onPause(activity);
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		if(mPlugin != null){
			// The plugin's onStart is driven from here, not from onStart, which only calls the
			// base class.
			mPlugin.onStart(activity);
			mPlugin.onResume(activity);
			// Runs on every resume once the plugin exists.
			checkGPPreRegister(activity);
		}
		ShareSDK.getInstance().onResume(activity);
	}

	private void checkGPPreRegister(Activity activity){
		try{
			// With no pre-registration goods configured, nothing is invoked. Otherwise the static
			// no-argument onResume of PayUtils is called through reflection, so this class needs
			// no compile-time reference to it. A missing class or method is only logged.
			if(GameHelp.getGPPreRegistGoodList().size() == 0){
				logger.warn("该游戏未配置预注册奖励");
				return;
			}
			Class<?> clazz = Class.forName("com.jaltevia.user.pay.util.PayUtils");
			Method m = clazz.getMethod("onResume");
			m.invoke(null);
		}catch (Exception e){
			logger.error("occur exception: " + e);
		}
	}

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
	}

	/**
	 * Admits a payment only when no callback is pending: an empty list takes this callback and
	 * true is returned; otherwise false is returned and the list is unchanged. The method is
	 * synchronized on this instance, as syncPayCallBack is, so the check-then-add cannot
	 * interleave with a clear.
	 */
	public synchronized boolean checkCPPayCallBack(PayCB payCB) {
		logger.debug("checkCPPayCallBack回调后个数" + KarmaSDK.getInstance().getCPPayCBList().size());
		if (KarmaSDK.getInstance().getCPPayCBList().size() > 0) {
			return false;
		}
		KarmaSDK.getInstance().getCPPayCBList().add(payCB);
		return true;
	}
	/**
	 * Same gate for the verse list. It is separate from the list above, so one verse payment and
	 * one ordinary payment can be pending at the same time.
	 */
	public synchronized boolean checkVerseCPPayCallBack(VersePayCB payCB) {
		logger.debug("checkCPPayCallBack回调后个数" + KarmaSDK.getInstance().getVerseCPPayCBList().size());
		if (KarmaSDK.getInstance().getVerseCPPayCBList().size() > 0) {
			return false;
		}
		KarmaSDK.getInstance().getVerseCPPayCBList().add(payCB);
		return true;
	}

	public synchronized void syncPayCallBack(final int status,final String orderId) {
		// Delivers only when exactly one callback is pending. The callback is captured, the list
		// is cleared at once, and the call itself is posted to mPayActivity's UI thread, so a new
		// payment can be admitted before the old callback has run. With zero or several entries,
		// nothing is delivered and the list is left as it is.
		if (KarmaSDK.getInstance().getCPPayCBList().size() == 1) {
			logger.debug( "syncPayCallBack回调前个数1");
			final PayCB cb = KarmaSDK.getInstance().getCPPayCBList().get(0);
			mPayActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (status ==PAY_CANCEL) {
						cb.onPayCancel();
					} else if(status == PAY_FAILED){
						cb.onPayFail();
					}else if (status ==PAY_SUC) {
						cb.onPaySuccess(orderId);
					}
				}
			});
			KarmaSDK.getInstance().getCPPayCBList().clear();
			logger.debug("syncPayCallBack回调后个数" + KarmaSDK.getInstance().getCPPayCBList().size());
		} else {
			logger.debug("syncPayCallBack回调异常个数" + KarmaSDK.getInstance().getCPPayCBList().size());
		}
	}
	/**
	 * Verse variant: errorCode reaches the callback only on failure, so the "1" passed for success
	 * and cancel is not used.
	 */
	public synchronized void syncVersePayCallBack(final int status,final String errorCode, final String orderId) {
		if (KarmaSDK.getInstance().getVerseCPPayCBList().size() == 1) {
			logger.debug( "syncPayCallBack回调前个数1");
			final VersePayCB cb = KarmaSDK.getInstance().getVerseCPPayCBList().get(0);
			mPayActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (status ==PAY_CANCEL) {
						cb.onPayCancel();
					} else if(status == PAY_FAILED){
						cb.onPayFail(errorCode);
					}else if (status ==PAY_SUC) {
						cb.onPaySuccess(orderId);
					}
				}
			});
			KarmaSDK.getInstance().getVerseCPPayCBList().clear();
			logger.debug("syncPayCallBack回调后个数" + KarmaSDK.getInstance().getVerseCPPayCBList().size());
		} else {
			logger.debug("syncPayCallBack回调异常个数" + KarmaSDK.getInstance().getVerseCPPayCBList().size());
		}
	}

	/**
	 * Uploads a funnel event under fixed event names; desc is the JSON of a PayEventBean.
	 */
	private void submitPayFunnel(Activity activity,String desc){
		GameUtils.uploadPayPunnel(activity, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", desc);
	}
	/**
	 * Checks run in this order: null product (code 28), empty notice URL (29), a payment already
	 * pending (30), then the plugin call. An exception anywhere in the try gives code 34. Only the
	 * busy case answers with onPayCancel, and it leaves the earlier pending callback untouched.
	 */
	public void pay(final Activity mPayActivity, final UserOrder product, final PayCB cb) {
		logger.debug("notify: " + (product != null ? product.getNoticeUrl() : null));

		// The base class sees the call before any validation, and mPayActivity is stored so that
		// later sync calls can post to it.
		super.pay(mPayActivity, product, cb);
		this.mPayActivity = mPayActivity;

		if (product == null) {
			// With no product there is no payId, so the funnel event uses CONSTVALUE[101] for
			// every id, and the callback fails directly without entering the pending list.
			Toast.makeText(mPayActivity, "28", Toast.LENGTH_SHORT).show();
			PayEventBean punnelBean = new PayEventBean(Params.CONSTVALUE[101]);
			punnelBean.setPayStatus(Params.CONSTVALUE[17]);
			punnelBean.setFailCode("28");
			punnelBean.setPlatformTransid(Params.CONSTVALUE[101]);
			punnelBean.setThirdTransid(Params.CONSTVALUE[101]);
			punnelBean.setStep(Params.CONSTVALUE[320]);
			punnelBean.setProductSn(Params.CONSTVALUE[101]);
			punnelBean.setIap(Params.CONSTVALUE[101]);
			punnelBean.setRetryTimes("0");
			submitPayFunnel(mPayActivity,new Gson().toJson(punnelBean));

			cb.onPayFail();
			return;
		}

		String payId =  product.getPayId();
		logger.debug("payId: " + payId);
		try {
			// The metadata value named by CONSTVALUE[130] is attached to the order as its
			// RSA_PRIVATE field before the order goes to the plugin.
			product.setRSA_PRIVATE(String.valueOf(GameUtils.getMetaDataValue(mPayActivity, Params.CONSTVALUE[130])));

			// A null notice URL throws here and ends in the catch with code 34; an empty one fails
			// with code 29. In this branch the callback is failed before the event is reported.
			if(product.getNoticeUrl().isEmpty()){
				Toast.makeText(mPayActivity, "29", Toast.LENGTH_SHORT).show();
				cb.onPayFail();
				if(payId != null){
					PayEventBean punnelBean = new PayEventBean(payId);
					punnelBean.setPayStatus(Params.CONSTVALUE[17]);
					punnelBean.setFailCode("29");
					punnelBean.setPlatformTransid(Params.CONSTVALUE[101]);
					punnelBean.setThirdTransid(Params.CONSTVALUE[101]);
					punnelBean.setStep(Params.CONSTVALUE[320]);
					punnelBean.setProductSn(KarmaUtils.getProductSnByMarkMsg(product));
					punnelBean.setIap(product.getProductId());
					punnelBean.setRetryTimes("0");
					submitPayFunnel(mPayActivity,new Gson().toJson(punnelBean));
				}
				return;
			}

			// 防止cp调用支付接口，回调支付接口超时，短时间内发起多次支付的情况
			if(!checkCPPayCallBack(cb)){
				logger.debug("暂时无法支付，等待上一次支付结果");

				// The busy event uses status CONSTVALUE[25], while the other failure events use
				// CONSTVALUE[17].
				if(payId != null){
					PayEventBean punnelBean = new PayEventBean(payId);
					punnelBean.setPayStatus(Params.CONSTVALUE[25]);
					punnelBean.setFailCode("30");
					punnelBean.setPlatformTransid(Params.CONSTVALUE[101]);
					punnelBean.setThirdTransid(Params.CONSTVALUE[101]);
					punnelBean.setStep(Params.CONSTVALUE[320]);
					punnelBean.setProductSn(KarmaUtils.getProductSnByMarkMsg(product));
					punnelBean.setIap(product.getProductId());
					punnelBean.setRetryTimes("0");
					submitPayFunnel(mPayActivity,new Gson().toJson(punnelBean));
				}
				cb.onPayCancel();
				return;
			}

			// The order is stored on KarmaSDK with step CONSTVALUE[320] before the plugin starts;
			// checkMissOrder reads it back if the payment is left open.
			KarmaSDK.getInstance().setUserOrder(product);
			KarmaSDK.getInstance().getUserOrder().setStep(Params.CONSTVALUE[320]);
			// The plugin runs on the UI thread of mActivity, the activity from initActivity, not
			// of the pay activity. Its result goes through syncPayCallBack, so the caller's
			// callback is taken from the pending list and the list is cleared.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPlugin.pay(mActivity,new PayCB() {

						@Override
						public void onPaySuccess(String orderId) {
							logger.debug("支付完成sdk返回订单: " + orderId);
							syncPayCallBack(PAY_SUC,orderId);
						}
						@Override
						public void onPayFail() {
							syncPayCallBack(PAY_FAILED,null);
						}

						@Override
						public void onPayCancel() {

							syncPayCallBack(PAY_CANCEL,null);
						}
					}, product);
				}
			});
		} catch (Exception e) {
			// Only a callback that made it into the pending list is failed through
			// syncPayCallBack, which also clears the list. A callback that failed earlier, before
			// checkCPPayCallBack, is called directly.
			if (KarmaSDK.getInstance().getCPPayCBList().contains(cb)) {
				syncPayCallBack(PAY_FAILED,null);
			} else {
				cb.onPayFail();
			}
			logger.error("occur exception: " + e);

			// The payId check keeps the funnel event from being built with a null id; product is
			// non-null here because the null case returned earlier.
			if(payId != null){
				PayEventBean punnelBean = new PayEventBean(payId);
				punnelBean.setPayStatus(Params.CONSTVALUE[17]);
				punnelBean.setFailCode("34");
				punnelBean.setPlatformTransid(Params.CONSTVALUE[101]);
				punnelBean.setThirdTransid(Params.CONSTVALUE[101]);
				punnelBean.setStep(Params.CONSTVALUE[320]);
				punnelBean.setProductSn(KarmaUtils.getProductSnByMarkMsg(product));
				punnelBean.setIap(product.getProductId());
				punnelBean.setRetryTimes("0");
				submitPayFunnel(mPayActivity,new Gson().toJson(punnelBean));
			}
		}
	}

	/**
	 * Same gates and fail codes as pay, but using the verse pending list. Failures pass an error
	 * string, which is "0" for failures raised in this method, and no RSA_PRIVATE value is set on
	 * the order.
	 */
	public void versePay(final Activity mPayActivity, final UserOrder product, final VersePayCB cb) {
		logger.debug("notify:" + (product != null ? product.getNoticeUrl() : null));

		super.versePay(mPayActivity, product, cb);
		this.mPayActivity = mPayActivity;

		if (product == null) {
			Toast.makeText(mPayActivity, "28", Toast.LENGTH_SHORT).show();
			PayEventBean punnelBean = new PayEventBean(Params.CONSTVALUE[101]);
			punnelBean.setPayStatus(Params.CONSTVALUE[17]);
			punnelBean.setFailCode("28");
			punnelBean.setPlatformTransid(Params.CONSTVALUE[101]);
			punnelBean.setThirdTransid(Params.CONSTVALUE[101]);
			punnelBean.setStep(Params.CONSTVALUE[320]);
			punnelBean.setProductSn(Params.CONSTVALUE[101]);
			punnelBean.setIap(Params.CONSTVALUE[101]);
			punnelBean.setRetryTimes("0");
			submitPayFunnel(mPayActivity,new Gson().toJson(punnelBean));

			cb.onPayFail("0");
			return;
		}

		String payId =  product.getPayId();
		logger.debug("payId: " + payId);
		try {

			if(product.getNoticeUrl().isEmpty()){
				Toast.makeText(mPayActivity, "29", Toast.LENGTH_SHORT).show();
				cb.onPayFail("0");
				if(payId != null){
					PayEventBean punnelBean = new PayEventBean(payId);
					punnelBean.setPayStatus(Params.CONSTVALUE[17]);
					punnelBean.setFailCode("29");
					punnelBean.setPlatformTransid(Params.CONSTVALUE[101]);
					punnelBean.setThirdTransid(Params.CONSTVALUE[101]);
					punnelBean.setStep(Params.CONSTVALUE[320]);
					punnelBean.setProductSn(KarmaUtils.getProductSnByMarkMsg(product));
					punnelBean.setIap(product.getProductId());
					punnelBean.setRetryTimes("0");
					submitPayFunnel(mPayActivity,new Gson().toJson(punnelBean));
				}
				return;
			}

			// 防止cp调用支付接口，回调支付接口超时，短时间内发起多次支付的情况
			if(!checkVerseCPPayCallBack(cb)){
				logger.debug("暂时无法支付，等待上一次支付结果");

				if(payId != null){
					PayEventBean punnelBean = new PayEventBean(payId);
					punnelBean.setPayStatus(Params.CONSTVALUE[25]);
					punnelBean.setFailCode("30");
					punnelBean.setPlatformTransid(Params.CONSTVALUE[101]);
					punnelBean.setThirdTransid(Params.CONSTVALUE[101]);
					punnelBean.setStep(Params.CONSTVALUE[320]);
					punnelBean.setProductSn(KarmaUtils.getProductSnByMarkMsg(product));
					punnelBean.setIap(product.getProductId());
					punnelBean.setRetryTimes("0");
					submitPayFunnel(mPayActivity,new Gson().toJson(punnelBean));
				}
				cb.onPayCancel();
				return;
			}

			KarmaSDK.getInstance().setUserOrder(product);
			KarmaSDK.getInstance().getUserOrder().setStep(Params.CONSTVALUE[320]);
			// With a token younger than its lifetime minus five minutes, the plugin runs at once;
			// otherwise the stored tokens are refreshed first.
			if (tokenIsValid()){
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPlugin.versePay(mActivity,new VersePayCB() {

							@Override
							public void onPaySuccess(String orderId) {
								logger.debug("支付完成sdk返回订单:" + orderId);

								syncVersePayCallBack(PAY_SUC,"1",orderId);
							}
							@Override
							public void onPayFail(String msg) {
								syncVersePayCallBack(PAY_FAILED,msg,null);
							}

							@Override
							public void onPayCancel() {

								syncVersePayCallBack(PAY_CANCEL,"1",null);
							}
						}, product);
					}
				});

			}else {
				String cpToken = GameUtils.getValuefromSP(mActivity, "cpToken");
				String token = GameUtils.getValuefromSP(mActivity, "token");
				String tokenHead = GameUtils.getValuefromSP(mActivity, "tokenHead");
				String refreshToken = GameUtils.getValuefromSP(mActivity, "refreshToken");
				// The refresh call gets tokenHead and token joined into one string, because they
				// are stored separately.
				String token_real = tokenHead+token;
				refreshToken(token_real, refreshToken, cpToken, new IsTokenVailidCB() {

					@Override
					public void tokenSuccess() {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mPlugin.versePay(mActivity,new VersePayCB() {

									@Override
									public void onPaySuccess(String orderId) {
										logger.debug("支付完成sdk返回订单:" + orderId);

										syncVersePayCallBack(PAY_SUC,"1",orderId);
									}
									@Override
									public void onPayFail(String msg) {
										syncVersePayCallBack(PAY_FAILED,msg,null);
									}

									@Override
									public void onPayCancel() {

										syncVersePayCallBack(PAY_CANCEL,"1",null);
									}
								}, product);
							}
						});
					}

					@Override
					public void tokenFail(int statusCode, String msg) {
						// A failed refresh fails the pending verse payment with the refresh status
						// code as its error string, and the plugin is not called.
						syncVersePayCallBack(PAY_FAILED,String.valueOf(statusCode),null);
					}
				});
			}
		} catch (Exception e) {
			// tokenIsValid throws NumberFormatException when a stored time is not a parsable
			// number; that case also ends here with code 34.
			if (KarmaSDK.getInstance().getVerseCPPayCBList().contains(cb)) {
				syncVersePayCallBack(PAY_FAILED,"0",null);
			} else {
				cb.onPayFail("0");
			}
			logger.error("occur exception: " + e);

			if(payId != null){
				PayEventBean punnelBean = new PayEventBean(payId);
				punnelBean.setPayStatus(Params.CONSTVALUE[17]);
				punnelBean.setFailCode("34");
				punnelBean.setPlatformTransid(Params.CONSTVALUE[101]);
				punnelBean.setThirdTransid(Params.CONSTVALUE[101]);
				punnelBean.setStep(Params.CONSTVALUE[320]);
				punnelBean.setProductSn(KarmaUtils.getProductSnByMarkMsg(product));
				punnelBean.setIap(product.getProductId());
				punnelBean.setRetryTimes("0");
				submitPayFunnel(mPayActivity,new Gson().toJson(punnelBean));
			}
		}
	}
	
	@Override
	public void submitData(DataBean dataBean, int event) {
		super.submitData(dataBean, event);
		
		try {

			// Only the game-login event does extra work. Everything inside is skipped when
			// mActivity is null, and any exception is only logged.
			if (event == Params.EVENT_LOGIN_GAME) {				
				KarmaSDK.getInstance().setCheckLoginSuc(true);

				if(mActivity != null){
					CSSDK.getInstance().login(mActivity);
					// Invite records are stored as "code&&flag"; for example, "AB12&&0" splits
					// into ["AB12", "0"]. From this record, the code is reported with type 2
					// unless the flag is "2".
					String inviteinfo = GameUtils.getValuefromSpByFile(mActivity, "KarmaInviteAdjust", Params.CONSTVALUE[323]);
					if (inviteinfo != null && !TextUtils.isEmpty(inviteinfo)) {
						String[] ls = inviteinfo.split("&&");
						if (ls.length == 2 &&!ls[1].equals("2")) {
							logger.debug("ls: " + Arrays.toString(ls));
							if(GameHelp.getAppId(null).equals("10020")){
								VerseInviteUtils.reportInviteCode(mActivity,ls[0],2);
							}else {
								InviteUtils.reportInviteCode(mActivity, ls[0], 2);
							}
						}
					}
					// From the web record, the code is reported with type 1 only when the flag is
					// exactly "0".
					String inviteinfo_web = GameUtils.getValuefromSpByFile(mActivity, "KarmaInviteWeb", Params.CONSTVALUE[323]);
					if (inviteinfo_web != null && !TextUtils.isEmpty(inviteinfo_web)) {
						String[] ls = inviteinfo_web.split("&&");
						if (ls.length == 2 &&ls[1].equals("0")) {
							logger.debug("ls: " + Arrays.toString(ls));
							if(GameHelp.getAppId(null).equals("10020")){
								VerseInviteUtils.reportInviteCode(mActivity,ls[0],1);
							}else {
								InviteUtils.reportInviteCode(mActivity, ls[0], 1);
							}
						}
					}
					String userId = CallbackHisoka.getInstance().getCurUserId();
					String facebookUid = CallbackHisoka.getInstance().getCurFacebookUid();
					// Check Facebook friends report.
					String fb_friend = GameUtils.getValuefromSpByFile(mActivity, "KarmaFb_Friends", userId+Params.CONSTVALUE[232]+facebookUid);
					// The friends record is keyed by user id, CONSTVALUE[232] and Facebook uid.
					// The value "0" starts a friends query, "1" checks and submits, and any other
					// value does nothing.
					if (fb_friend.equals("0")) {
						FacebookFriendsUtils.startQueryFBFriend(userId, facebookUid);
					} else if (fb_friend.equals("1")) {
						FacebookFriendsUtils.checkSubmitFriends(userId, facebookUid, null);
					}
					//checkOldUserHasGPPreRegUser
					checkGPPreRegister(mActivity);
				}
			}
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	public void unbindThirdUser(Activity activity, UnbindThirdCB unbindCB, int tag) {
		logger.debug("start unbind third user with: " + tag);
		// The callback is stored even when the plugin is missing; in that case only a warning is
		// logged and the callback is not called here.
		CallbackHisoka.getInstance().setUnbindThirdCB(unbindCB);
		if(mPlugin != null) {
			mPlugin.unbind(tag);
		} else {
			logger.warn("mPlugin is null");
		}
	}

	public void checkPayService(final Context mContext, final CheckPayCB cb) {
		KarmaUtils.checkPayService(mContext, cb);
	}

	@Override
	public void getInviteFriendCode(Activity activity,InviteCB inviteCB) {
		InviteUtils.getInviteCode(activity,inviteCB);
	}

	@Override
	public void getVerseInviteFriendCode(final Activity context, final InviteCB inviteCB) {
		// With a fresh token, the code is fetched at once; otherwise it is fetched after a
		// refresh. A refresh failure goes to inviteCB.onFailed with the refresh status.
		if(tokenIsValid()) {
			VerseInviteUtils.getInviteCode(context, inviteCB);
		}else{
			String cpToken = GameUtils.getValuefromSP(mActivity, "cpToken");
			String token = GameUtils.getValuefromSP(mActivity, "token");
			String tokenHead = GameUtils.getValuefromSP(mActivity, "tokenHead");
			String refreshToken = GameUtils.getValuefromSP(mActivity, "refreshToken");
			String token_real = tokenHead+token;

			refreshToken(token_real, refreshToken, cpToken, new IsTokenVailidCB() {
				@Override
				public void tokenSuccess() {
					VerseInviteUtils.getInviteCode(context,inviteCB);
				}

				@Override
				public void tokenFail(int statusCode, String msg) {
					inviteCB.onFailed(statusCode,msg);
				}
			});
		}

	}

	@Override
	public void checkVerseInviteCode(final Activity context, final String code, final CheckInviteCB cb) {
		// Same valid-or-refresh pattern; a refresh failure goes to cb.onFail with the refresh
		// status and message.
		if(tokenIsValid()) {
			VerseInviteUtils.checkInviteCode(context, code, cb);
		}else{
			String cpToken = GameUtils.getValuefromSP(mActivity, "cpToken");
			String token = GameUtils.getValuefromSP(mActivity, "token");
			String tokenHead = GameUtils.getValuefromSP(mActivity, "tokenHead");
			String refreshToken = GameUtils.getValuefromSP(mActivity, "refreshToken");
			String token_real = tokenHead+token;

			refreshToken(token_real, refreshToken, cpToken, new IsTokenVailidCB() {
				@Override
				public void tokenSuccess() {
					VerseInviteUtils.checkInviteCode(context,code,cb);
				}

				@Override
				public void tokenFail(int statusCode, String msg) {
					cb.onFail(statusCode,msg);
				}
			});
		}
	}

	@Override
	public void checkInviteCode(Activity activity,String code, CheckInviteCB cb) {
		InviteUtils.checkInviteCode(activity,code,cb);
	}

	private void initPushService(final Activity mActivity) {
		logger.debug("start init push service ...");
		try {
			// Binding is skipped once a connection is up. The permission request comes before
			// bindService, and the flag is set only in onServiceConnected, so it stays false until
			// the bind completes.
			if(!isBindPushService) {
				requestNotificationPermission(mActivity);
				Intent localPushIntent = new Intent(mActivity,LocalPushNewService.class);
				mActivity.bindService(localPushIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
			}
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	// 请求通知权限
	private void requestNotificationPermission(final Activity mActivity) {
		try {
			// The metadata flag is cast to Boolean. A missing value leads to the permission
			// request, while a value of another type throws ClassCastException, which is logged
			// and skips the request.
			Boolean isDisable = (Boolean) GameUtils.getMetaDataValue(KarmaSDK.getInstance().getContext(), TriggerKeys.DISABLE_AUTOMATIC_REQUEST_NOTIFICATION_PERMISSION);
			if(isDisable != null && isDisable) {
				logger.warn("skip request post notification.");
			} else {
				PermissionManager.requestPermissionIfNeed(mActivity);
			}
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	/**
	 * Non-null only while the push service is connected; every push method sends through it.
	 */
	private Messenger mMessenger = null;
	private boolean isBindPushService = false;
	/**
	 * The messenger and flag are set together on connect and cleared together on disconnect or
	 * onDestroy's unbind, so sends stop once the service goes away.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			logger.debug("new local push bind connected");
			mMessenger = new Messenger(service);
			isBindPushService = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			logger.debug("new local push bind disconnect");
			mMessenger = null;
			isBindPushService = false;
		}

	};

	@Override
	public void localPushDelay(int notifyType, String title, String text, long delaySeconds, int messageId) {
		try {
			// Messages carry a KarmaPushBean under "pushinfo". When the service is not bound, the
			// message is built but not sent.
			Message msgPush = Message.obtain(null, LocalPushNewService.PUSH_DELAY);
			Bundle data = new Bundle();
			KarmaPushBean newLocalPushBean = new KarmaPushBean(notifyType, title,
					text, delaySeconds, messageId);
			data.putSerializable("pushinfo", newLocalPushBean);
			msgPush.setData(data);
			if (mMessenger != null && isBindPushService)
				mMessenger.send(msgPush);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	@Override
	public void localPushTiming(int hour, int minute, int notifyType, String title,
								String text, int messageId) {

		try {
			Message msgPush = Message.obtain(null, LocalPushNewService.PUSH_TIMING);
			Bundle data = new Bundle();
			// Timed pushes pass 0 as the delay and use hour and minute instead.
			KarmaPushBean pushInfo = new KarmaPushBean(notifyType, title, text, 0L,
					messageId, hour, minute);
			data.putSerializable("pushinfo", pushInfo);
			msgPush.setData(data);
			if (mMessenger != null && isBindPushService)
				mMessenger.send(msgPush);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	@Override
	public void cancelAllPush() {
		try {
			// Cancel-all carries no bundle, only the message code.
			Message msgPush = Message.obtain(null, LocalPushNewService.PUSH_CANCELALL);
			if (mMessenger != null && isBindPushService)
				mMessenger.send(msgPush);
			} catch (Exception e) {
				logger.error("occur exception: " + e);
			}
	}

	@Override
	public void cancelLocalPush(int pushID) {
		try {
			Message msgPush = Message.obtain(null, LocalPushNewService.PUSH_CANCELONE);
			Bundle data = new Bundle();
			// Cancelling one push sends a bean holding just the push id.
			KarmaPushBean pushInfo = new KarmaPushBean(pushID);
			data.putSerializable("pushinfo", pushInfo);
			msgPush.setData(data);
			if (mMessenger != null && isBindPushService)
				mMessenger.send(msgPush);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	@Override
	public void queryFacebookFriendsList(Activity activity, FacebookFriendsCB cb) {

		// With the SDK switch off, the callback fails at once with 400 and no query is made.
		if (KarmaSDK.getInstance().getFbListSwitch()) {
			FacebookFriendsUtils.queryFbList(activity, cb);
		} else {
			cb.onFailed(400, "sdk switch closed");
		}
	}

	@Override
	public void shareURL(final Activity mActivity, int shareType, String url, ShareCB cb) {
		ShareSDK.getInstance().shareUrl(mActivity, shareType, url, cb);
	}

	@Override
	public void deviceLoginV2(Activity activity, LoginCB cb) {
		startDeviceLogin(true, cb);
	}

	@Override
	public void verseLogin(Activity activity, String userName, String pwd, VerseLoginCB cb) {
		startVerseLogin(false, userName, pwd, cb);
	}

	@Override
	public void verseMinorLogin(Activity activity, String userName, String pwd, VerseLoginCB cb) {
		startMinorLogin(false, userName, pwd, cb);
	}

	@Override
	public void verseBind(final Activity context, final String userName, final String pwd, final VerseBindCB cb) {
		// Binds at once with a valid token, otherwise after a refresh. A refresh failure is
		// reported to cb through the verse bind fail path.
		if(tokenIsValid()) {
			startVerseBind(false, userName, pwd, cb);
		}else{
			String cpToken = GameUtils.getValuefromSP(mActivity, "cpToken");
			String token = GameUtils.getValuefromSP(mActivity, "token");
			String tokenHead = GameUtils.getValuefromSP(mActivity, "tokenHead");
			String refreshToken = GameUtils.getValuefromSP(mActivity, "refreshToken");
			String token_real = tokenHead+token;
			refreshToken(token_real, refreshToken, cpToken, new IsTokenVailidCB() {
				@Override
				public void tokenSuccess() {
					startVerseBind(false, userName, pwd, cb);
				}

				@Override
				public void tokenFail(int statusCode, String msg) {
					CallbackHisoka.getInstance().setVerseBindCB(cb);
					CallbackHisoka.getInstance().verseBindFail(statusCode, msg);
				}
			});
		}
	}

	@Override
	public void verseGuestLogin(Activity activity, VerseLoginCB cb) {
		startVerseGuestLogin(true, cb);
	}

	@Override
	public void slgLogin(Activity activity, SlgLoginCB cb) {
		startSlgGuestLogin(true, cb);
	}

	@Override
	public void tokenLogin(Activity activity, VerseLoginCB cb){
        startTokenLogin(false, cb);
    }

	@Override
	public void register(Activity activity, String userName, String pwd, RegisterCB cb) {
		// register and sendCode follow the same guard-then-store pattern as the login starters,
		// storing through CallbackHisoka's register and sendCode; without mPlugin the callback is
		// neither stored nor called.
		if (mPlugin != null) {
			CallbackHisoka.getInstance().setIsLoginV2(false);
			CallbackHisoka.getInstance().register(cb);
			mPlugin.register(userName, pwd);
		}
	}

	@Override
	public void sendCode(Activity activity, String email, int type, SendCodeCB cb) {
		if (mPlugin != null) {
			CallbackHisoka.getInstance().setIsLoginV2(false);
			CallbackHisoka.getInstance().sendCode(cb);
			mPlugin.sendCode(email, type);
		}
	}

	@Override
	public void verseSetUserName(final Activity activity, final String name, final SetUserNameCB cb) {
		// Both branches check mPlugin. After a successful refresh, a missing plugin leaves the
		// callback uncalled, while a refresh failure is reported through verseSetUserNameFail.
		if(tokenIsValid()) {
			if (mPlugin != null) {
				CallbackHisoka.getInstance().setIsLoginV2(false);
				CallbackHisoka.getInstance().setUserNameCB(cb);
				mPlugin.setUserName(name);
			}
		}else{
			String cpToken = GameUtils.getValuefromSP(mActivity, "cpToken");
			String token = GameUtils.getValuefromSP(mActivity, "token");
			String tokenHead = GameUtils.getValuefromSP(mActivity, "tokenHead");
			String refreshToken = GameUtils.getValuefromSP(mActivity, "refreshToken");
			String token_real = tokenHead+token;
			refreshToken(token_real, refreshToken, cpToken, new IsTokenVailidCB() {
				@Override
				public void tokenSuccess() {
					if (mPlugin != null) {
						CallbackHisoka.getInstance().setIsLoginV2(false);
						CallbackHisoka.getInstance().setUserNameCB(cb);
						mPlugin.setUserName(name);
					}
				}

				@Override
				public void tokenFail(int statusCode, String msg) {
					CallbackHisoka.getInstance().setUserNameCB(cb);
					CallbackHisoka.getInstance().verseSetUserNameFail(statusCode, msg);
				}
			});
		}
	}

	@Override
	public void verseGetCpToken(Activity activity, CPTokenCB cptokenCB) {
		if (mPlugin != null) {
			CallbackHisoka.getInstance().setIsLoginV2(false);
			CallbackHisoka.getInstance().setCPTokenCB(cptokenCB);
			mPlugin.getCPToken();
		}
	}

	@Override
	public void verseGetUserInfo(Activity activity, UserInfoCB cb) {
		if (mPlugin != null) {
			CallbackHisoka.getInstance().setIsLoginV2(false);
			CallbackHisoka.getInstance().setUserInfoCB(cb);
			mPlugin.getVerseUserInfo();
		}
	}

	@Override
	public void qrCodeLogin(Activity activity, VerseLoginCB cb) {
		if (mPlugin != null) {
			CallbackHisoka.getInstance().setIsLoginV2(false);
			CallbackHisoka.getInstance().setVerseLoginCB(cb);
		}
	}

	@Override
	public void switchThirdUser(Activity activity, SwitchUserCB cb, int tag) {
		// The V2 flag and the matching callback are set before startSwitchUser, which can report
		// failure before it returns.
		CallbackHisoka.getInstance().setIsSwitchV2(false);
		CallbackHisoka.getInstance().setSwitchUserCB(cb);
		startSwitchUser(activity, tag);
	}

	@Override
	public void switchThirdUserV2(Activity activity, SlgSwitchUserCB cb, int tag) {
		CallbackHisoka.getInstance().setIsSwitchV2(true);
		CallbackHisoka.getInstance().setSwitchUserCBV2(cb);
		startSwitchUser(activity, tag);
	}

	private void startSwitchUser(Activity activity, int tag) {
		try {
			// The requested tag is recorded before anything opens; the branches mirror
			// bindThirdUser but use the "switchLogin" mode.
			CallbackHisoka.getInstance().setCurSwithType(tag);
			if (tag == Params.TAG_GOOGLE) {
				Class gpBind = Class.forName(Params.CONSTVALUE[29]);
				boolean isSupport = GameHelp.checkPlayServices(activity, true);
				if (!isSupport) {
					// With Play services missing, failure code 999 is reported under the
					// switchLogin action.
					CallbackHisoka.getInstance().handleCallback("switchLogin",false, null,
							999, Params.CONSTVALUE[25]);
				} else {
					KarmaUtils.openActivity(activity, gpBind, new String[]{Params.CONSTVALUE[37], Params.CONSTVALUE[38], Params.CONSTVALUE[11]},
							new String[]{GameHelp.getCId(), GameHelp.getCSt(), "switchLogin"}, null);
				}
			} else if (tag == Params.TAG_FACEBOOK) {
				Class fbBind = Class.forName(Params.CONSTVALUE[28]);
				KarmaUtils.openActivity(activity, fbBind, new String[]{Params.CONSTVALUE[37], Params.CONSTVALUE[38], Params.CONSTVALUE[11]},
						new String[]{GameHelp.getCId(), GameHelp.getCSt(), "switchLogin"}, null);
			} else if (tag == Params.TAG_GOOGLE_SIGN_IN) {
				Class googleOneTapBind = Class.forName("com.jaltevia.user.acc.GoogleSignInActivity");
				KarmaUtils.openActivity(activity, googleOneTapBind,
						new String[]{Params.CONSTVALUE[11]},
						new String[]{"switchLogin"}, null);
			} else {
				logger.error("not support third platform tag: " + tag);
				// Failures call both switchFail and switchFailV2; the V2 flag set by the caller is
				// not read here.
				CallbackHisoka.getInstance().switchFail(-1,"unsupported third platform tag: " + tag);
				CallbackHisoka.getInstance().switchFailV2(-1,"unsupported third platform tag: " + tag);
			}
		} catch (Exception e) {
			logger.error("occur exception: " + e);
			CallbackHisoka.getInstance().switchFail(400, e.toString());
			CallbackHisoka.getInstance().switchFailV2(400, e.toString());
		}
	}

	public boolean tokenIsValid() {
		// All values are in seconds: loginTime is stored in milliseconds and divided by 1000,
		// while the stored "time" is used as seconds. The token counts as valid until 300 s before
		// expiry: with time 3600, 3200 s after login gives 3200 < 3300, which is true, and 3400 s
		// gives false. Values that are not parsable longs make parseLong throw to the caller.
		long timeNow = System.currentTimeMillis()/1000;
		long loginTime = Long.parseLong(GameUtils.getValuefromSP(mActivity,"loginTime"))/1000;
		long expiresIn = Long.parseLong(GameUtils.getValuefromSP(mActivity,"time"));
		if((timeNow - loginTime) < expiresIn - 5*60) {
			return true;
		}else {
			return false;
		}
	}

	public static void refreshToken(final String token, final String refreshToken, final String cpToken, IsTokenVailidCB cb) {
		// The callback is registered before the thread starts, so it is in place when the response
		// handler reports.
		CallbackHisoka.getInstance().setTokenCbCB(cb);
		new Thread() {
			public void run() {
				try {
					Activity activity = PluginManager.getInstance().getActivity();
					// With no activity the request is not sent; a null response goes to
					// handleVerseUserInfoResponse, and this method does not call the token
					// callback.
					if (activity == null) {
						UserInfoUtils.handleVerseUserInfoResponse(null);
						return;
					}
					// Posts the refresh token and the cp token as JSON, with the joined head and
					// token passed separately. The device code is added to a non-null reply before
					// the reply is handled.
					String url = GameHelp.getUserUrl()+ "nft-portal/sdk/api/v1/refresh/token" ;

					String device = GameHelp.getDeviceCode();
					JSONObject param = new JSONObject();
					param.put("freshToken", refreshToken);
					param.put("cpToken", cpToken);

					JSONObject jsonObject = UserInfoUtils
							.connectServiceByRefreshToken(url, token, param, activity);
					if (jsonObject != null) {
						jsonObject.put(Params.CONSTVALUE[13], device);
					}
					handleRefreshTokenResponse(jsonObject);
				} catch (JSONException e) {
					// A JSON error while building the request is treated as an empty reply, which
					// fails with 400.
					handleRefreshTokenResponse(null);
					logger.error("occur exception: " + e);
				}
			};
		}.start();
	}

	/**
	 * The reply has two layers. The outer status CONSTVALUE[26] must be 200, and the text under
	 * CONSTVALUE[27] is then parsed as JSON whose own status CONSTVALUE[213] must also be 200. A
	 * null reply fails with 400, an outer non-200 or an unparsable body fails with the outer code
	 * and the raw text, and an inner non-200 fails with the inner code and message.
	 */
	public static void handleRefreshTokenResponse(JSONObject jsonObject) {
		if (jsonObject!=null) {
			int verseStatusCode = jsonObject.optInt(Params.CONSTVALUE[26]);
			String verseErrorMsg = jsonObject.optString(Params.CONSTVALUE[27]);
			if(verseStatusCode == 200){
				try {
					JSONObject json = new JSONObject(verseErrorMsg);
					int statusCode = json.optInt(Params.CONSTVALUE[213], 0);
					String message = json.optString(Params.CONSTVALUE[214], "");
					String data = json.optString(Params.CONSTVALUE[157], "");
					if (statusCode == 200) {
						JSONObject tokenData = new JSONObject(data);
						String tokenNew = tokenData.optString("token", "");
						String refreshToken = tokenData.optString("refreshToken", "");
						String tokenHead = tokenData.optString("tokenHead", "");
						String timeString = tokenData.optString("expiresIn", "");
						String cpTokenNew = tokenData.optString("cpToken","");
						// Each of the five values is written as key + CONSTVALUE[4] + value in one
						// string, before the token is checked, so a reply with an empty token
						// still overwrites the stored values and then reports failure.
						GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "cpToken"+Params.CONSTVALUE[4]+cpTokenNew);
						GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "token"+Params.CONSTVALUE[4]+tokenNew);
						GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "refreshToken"+Params.CONSTVALUE[4]+refreshToken);
						GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "tokenHead"+Params.CONSTVALUE[4]+tokenHead);
						GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "time"+Params.CONSTVALUE[4]+timeString);
						// On every inner-200 reply, the new token is also kept in TokenStorage and
						// the Google price list is reloaded.
						TokenStorage.put(PluginManager.getInstance().getActivity(), tokenNew);
						KarmaUtils.initGooglePriceList();
						// Success requires a non-empty token.
						if(tokenNew.equals("")) {
							CallbackHisoka.getInstance().tokenFail(statusCode, message);
						} else {
							CallbackHisoka.getInstance().tokenSucess();
						}
					} else if (statusCode == 401) {
						CallbackHisoka.getInstance().tokenFail(statusCode, message);
					} else {
						CallbackHisoka.getInstance().tokenFail(statusCode, message);
					}

				} catch (JSONException e) {
					CallbackHisoka.getInstance().tokenFail(verseStatusCode, verseErrorMsg);
					logger.error("occur exception: " + e);
				}
			}else {
				CallbackHisoka.getInstance().tokenFail(verseStatusCode, verseErrorMsg);
			}
		} else {
			CallbackHisoka.getInstance().tokenFail(400, Params.CONSTVALUE[24]);
		}
	}

	// check unConsume Items
	@Override
	public void checkUnConsumeItems() {
		KarmaUtils.checkUnConsumeItems();
	}

	@Override
	public void queryBindList(QueryBindListCB queryBindListCB) {
		ThirdService.queryBindList(queryBindListCB);
	}
	/*
		 * For xsolla pay.
		 * */
	public void payXsolla(final Activity mPayActivity, final UserOrder product, final PayCB cb) {
		// Same flow as pay, except that a missing metadata value stops the payment with code 26,
		// the busy case cancels without a funnel event, and the plugin's payXsolla is called.
		logger.debug("notify: " + (product != null ? product.getNoticeUrl() : null));

		super.pay(mPayActivity, product, cb);
		this.mPayActivity = mPayActivity;

		if (product == null) {
			Toast.makeText(mPayActivity, "28", Toast.LENGTH_SHORT).show();
			PayEventBean punnelBean = new PayEventBean(Params.CONSTVALUE[101]);
			punnelBean.setPayStatus(Params.CONSTVALUE[17]);
			punnelBean.setFailCode("28");
			punnelBean.setPlatformTransid(Params.CONSTVALUE[101]);
			punnelBean.setThirdTransid(Params.CONSTVALUE[101]);
			punnelBean.setStep(Params.CONSTVALUE[320]);
			punnelBean.setProductSn(Params.CONSTVALUE[101]);
			punnelBean.setIap(Params.CONSTVALUE[101]);
			punnelBean.setRetryTimes("0");
			submitPayFunnel(mPayActivity,new Gson().toJson(punnelBean));

			cb.onPayFail();
			return;
		}

		String payId =  product.getPayId();
		logger.debug("payId: " + payId);
		try {
			Object grpObject = GameUtils.getMetaDataValue(mPayActivity, Params.CONSTVALUE[130]);
			// Unlike in pay, a missing metadata value is rejected here: code 26, failure callback
			// and no plugin call.
			if(grpObject == null) {
				Toast.makeText(mPayActivity, "26", Toast.LENGTH_SHORT).show();
				if(payId != null){
					PayEventBean punnelBean = new PayEventBean(payId);
					punnelBean.setPayStatus(Params.CONSTVALUE[17]);
					punnelBean.setFailCode("26");
					punnelBean.setPlatformTransid(Params.CONSTVALUE[101]);
					punnelBean.setThirdTransid(Params.CONSTVALUE[101]);
					punnelBean.setStep(Params.CONSTVALUE[320]);
					punnelBean.setProductSn(KarmaUtils.getProductSnByMarkMsg(product));
					punnelBean.setIap(product.getProductId());
					punnelBean.setRetryTimes("0");
					submitPayFunnel(mPayActivity,new Gson().toJson(punnelBean));
				}
				cb.onPayFail();
				return;
			}else{
				product.setRSA_PRIVATE(String.valueOf(grpObject));
			}

			if(product.getNoticeUrl().isEmpty()){
				Toast.makeText(mPayActivity, "29", Toast.LENGTH_SHORT).show();
				cb.onPayFail();
				if(payId != null){
					PayEventBean punnelBean = new PayEventBean(payId);
					punnelBean.setPayStatus(Params.CONSTVALUE[17]);
					punnelBean.setFailCode("29");
					punnelBean.setPlatformTransid(Params.CONSTVALUE[101]);
					punnelBean.setThirdTransid(Params.CONSTVALUE[101]);
					punnelBean.setStep(Params.CONSTVALUE[320]);
					punnelBean.setProductSn(KarmaUtils.getProductSnByMarkMsg(product));
					punnelBean.setIap(product.getProductId());
					punnelBean.setRetryTimes("0");
					submitPayFunnel(mPayActivity,new Gson().toJson(punnelBean));
				}
				return;
			}

			// 防止cp调用支付接口，回调支付接口超时，短时间内发起多次支付的情况
			if(!checkCPPayCallBack(cb)){
				// No funnel event is sent for the busy case here.
				cb.onPayCancel();
				return;
			}

			KarmaSDK.getInstance().setUserOrder(product);
			KarmaSDK.getInstance().getUserOrder().setStep(Params.CONSTVALUE[320]);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPlugin.payXsolla(mActivity,new PayCB() {

						@Override
						public void onPaySuccess(String orderId) {
							logger.debug("支付完成sdk返回订单:" + orderId);
							syncPayCallBack(PAY_SUC,orderId);
						}
						@Override
						public void onPayFail() {

							syncPayCallBack(PAY_FAILED,null);

						}

						@Override
						public void onPayCancel() {
							syncPayCallBack(PAY_CANCEL,null);
						}
					}, product);
				}
			});
		} catch (Exception e) {
			if (KarmaSDK.getInstance().getCPPayCBList().contains(cb)) {
				syncPayCallBack(PAY_FAILED,null);
			} else {
				cb.onPayFail();
			}
			logger.error("occur exception: " + e);

			if(payId != null){
				PayEventBean punnelBean = new PayEventBean(payId);
				punnelBean.setPayStatus(Params.CONSTVALUE[17]);
				punnelBean.setFailCode("34");
				punnelBean.setPlatformTransid(Params.CONSTVALUE[101]);
				punnelBean.setThirdTransid(Params.CONSTVALUE[101]);
				punnelBean.setStep(Params.CONSTVALUE[320]);
				punnelBean.setProductSn(KarmaUtils.getProductSnByMarkMsg(product));
				punnelBean.setIap(product.getProductId());
				punnelBean.setRetryTimes("0");
				submitPayFunnel(mPayActivity,new Gson().toJson(punnelBean));
			}
		}
	}

	@Override
	public void getGooglePriceList(Activity context, GetPriceCB priceCB) {
	}

}
