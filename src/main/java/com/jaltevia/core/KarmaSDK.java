/*
 * Serves as the one facade a game calls for account login, payment, ads, analytics, customer
 * support, push, sharing and device features. KarmaSDK is an eagerly created singleton. Most of
 * its methods forward to one internal Game object or to the static GSSDK, ADSDK, CSSDK and
 * ShareSDK modules, and wrap the call so that exceptions are logged instead of reaching the
 * caller. Application-level setup runs through applicationOnCreate and initApplication, and
 * Activity setup through initActivity or initActivityV2. The Activity lifecycle methods then fan
 * out to each module in a fixed order. It also holds process-wide state that other code reads and
 * changes through getters: pay callback lists, pay event maps, the current order, retry settings,
 * share switches and a digit map.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.jaltevia.abtest.ABTest;
import com.jaltevia.ad.core.ADSDK;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.LaunchBean;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.ADCB;
import com.jaltevia.callback.AdmobInitCB;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.CPTokenCB;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.CheckPayCB;
import com.jaltevia.callback.FacebookFriendsCB;
import com.jaltevia.callback.GetShortCodeCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.InviteCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.MaxInitCB;
import com.jaltevia.callback.MopubInitCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.QueryBindListCB;
import com.jaltevia.callback.RegisterCB;
import com.jaltevia.callback.RequestWebUrlCB;
import com.jaltevia.callback.SDKSwitchListener;
import com.jaltevia.callback.SafeInsetsCB;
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
import com.jaltevia.cs.CSSDK;
import com.jaltevia.gs.GSSDK;
import com.jaltevia.haptic.HapticManager;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.notification.NotificationAlarm;
import com.jaltevia.notification.PermissionManager;
import com.jaltevia.qrcode.QRCodeService;
import com.jaltevia.share.ShareSDK;
import com.jaltevia.share.SystemShare;
import com.jaltevia.system.ActivityLifecycleListener;
import com.jaltevia.system.ApplicationService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Keeps all SDK state on a single instance reached through getInstance. Many public methods are
 * synchronized on that instance, so those calls run one at a time across threads.
 */
public class KarmaSDK {
	//log 开关
	public static boolean isLog = false;
	/**
	 * Created when the class loads and never replaced, so getInstance returns this same object for
	 * the life of the process.
	 */
	private static KarmaSDK mGameSDK = new KarmaSDK();
	public static DataBean mDataBean = null;
	private static final ILogger logger = LogFactory.getLogger();
	
	/**首次登录时间*/
	private Long FirstLoginTime = 0L;
	
	/**
	 * The internal object that most login, pay, push and lifecycle calls are forwarded to. It is
	 * final, so it exists before any init method runs.
	 */
	private final Game mGame = new Game();
	/**
	 * Stays null until setContext is called; no method in this class assigns it on its own.
	 */
	private Context mContext = null;
	private final LaunchBean mLaunchBean = new LaunchBean();
	/**
	 * Created lazily by getDatabase on first use.
	 */
	private DBManager mDatabase = null;
	/**
	 * Only stored and returned here, through setGameImplement and getGameImplement.
	 */
	private GameProxy mImplement = null;
	//key=savedNumber,value=originNumber
	private final HashMap<String, String> mSmallLanguageMap = new HashMap<String, String>();
	/**
	 * Writers copy the backing array of a CopyOnWriteArrayList, so code iterating this list sees a
	 * stable snapshot even while other threads add or remove entries.
	 */
	private final List<SkuDetails> mGooglePriceList = new CopyOnWriteArrayList<SkuDetails>(); 
	private boolean mUseBranchAddPayFunnel = true;//是否在游戏调用charge打Funnel，默认为是
	/**
	 * Held as a list so more than one pay callback can be registered. getCPPayCBList hands out
	 * this same list, not a copy.
	 */
	private final List<PayCB> mCpPayCbList = new CopyOnWriteArrayList<PayCB>();//cp设置的支付回调
	private final List<VersePayCB> mVerseCpPayCbList = new CopyOnWriteArrayList<VersePayCB>();//versecp设置的支付回调
	private UserOrder mUserOrder = null;//当前订单信息
	/**
	 * Starts false and changes only through setCheckLoginSuc.
	 */
	private boolean bIsCheckLoginSuc = false;
	private boolean bIsNewGS = false;//是否是新版GS
	/**
	 * initActivity and initActivityV2 check this to answer at once instead of running setup again.
	 * In this class it changes only through setbSdkInit.
	 */
	private boolean bSdkInit = false;
	/**
	 * Empty until setGameVersion stores a value.
	 */
	private String mGameVersion = "";//游戏client版本
	private SDKSwitchListener mSDKSwitchListener = null; //sdk switch返回的事件回调
	private MopubInitCB mMopubInitCb = null; //mopub 初始化回调
	private MaxInitCB mMaxInitCB = null;//Max初始化回调
	private AdmobInitCB mAdmobInitCB = null;//Admob初始化回调
	private boolean bFbListSwitch = false;//是否显示Facebook好友列表
	private boolean bFbShareSwitch = false;//是否显示分享到Facebook
	private boolean bMessengerShareSwitch = false;//是否显示分享到Messenger
	private boolean bGPRealProfile = false;//是否不忽略支取权益，默认忽略
	/**
	 * ConcurrentHashMap accepts no null keys or values, so putting a null pay id or status throws
	 * NullPointerException.
	 */
	private final ConcurrentHashMap<String, Boolean> mPayEventMap = new ConcurrentHashMap<String, Boolean>();//本地内存存储支付事件状态
	private final ConcurrentHashMap<String, Boolean> mPayTransIdMap = new ConcurrentHashMap<String, Boolean>();//本地内存存储支付交易ID状态
	/**登录，上报，充值，现金流重试次数*/
	private int mGPRetryTimes = 3;
	/**登录，上报，充值，现金流重试间隔，单位：秒*/
	private int mGPRetryIntervalSecond = 2;
	/**
	 * Starts true, and the setter further down ignores its argument, so within this class it stays
	 * true. localPush reads it only on its fallback path.
	 */
	private boolean bYLocalPush = true;

	/**
	 * Private, so the eager static instance is the only one.
	 */
	private KarmaSDK() {
	}
	
	public boolean getGPRealProfile()
	{
		return bGPRealProfile;
	}
	
	public void setGPRealProfile(boolean real)
	{
		bGPRealProfile = real;
	}
	
	public boolean getFbShareSwitch()
	{
		return bFbShareSwitch;
	}
	
	public void setFbShareSwitch(boolean Switch)
	{
		bFbShareSwitch = Switch;
	}
	
	public boolean getMessengerShareSwitch()
	{
		return bMessengerShareSwitch;
	}
	
	public void setMessengerShareSwitch(boolean Switch)
	{
		bMessengerShareSwitch = Switch;
	}
	
	public boolean getFbListSwitch()
	{
		return bFbListSwitch;
	}
	
	public void setFbListSwitch(boolean Switch)
	{
		bFbListSwitch = Switch;
	}
	
	/**
	 * Returns the live map rather than a copy, so a change any caller makes is seen by every other
	 * user of the singleton.
	 */
	public ConcurrentHashMap<String, Boolean> getPayCallMap()
	{
		return mPayEventMap;
	}
	
	public ConcurrentHashMap<String, Boolean> getPayTransIdMap()
	{
		return mPayTransIdMap;
	}
	
	public int getGPRetryTimes()
	{
		return mGPRetryTimes;
	}
	
	/**
	 * No range check, so zero or a negative count is stored as given.
	 */
	public void setGPRetryTimes(int times)
	{
		mGPRetryTimes = times;
	}
	
	public int getGPRetryInterval()
	{
		return mGPRetryIntervalSecond;
	}
	
	/**
	 * Stored in seconds and not validated.
	 */
	public void setGPRetryInterval(int seconds)
	{
		mGPRetryIntervalSecond = seconds;
	}
	
	
	public MopubInitCB getMopubInitCB(){
		return mMopubInitCb;
	}
	
	public MaxInitCB getMaxInitCB()
	{
		return mMaxInitCB;
	}
	
	public AdmobInitCB getAdmobInitCB()
	{
		return mAdmobInitCB;
	}
	
	public SDKSwitchListener getSDKSwitchListener(){
		return mSDKSwitchListener;
	}
	
	public boolean isbYLocalPush() {
		return bYLocalPush;
	}

	// 传入的值被忽略，本地推送开关保持不变
	public void setbYLocalPush(boolean bYLocalPush) {
	}
	
	public boolean isbSdkInit() {
		return bSdkInit;
	}

	public String getGameVersion() {
		return mGameVersion;
	}

	public void setbSdkInit(boolean bSdkInit) {
		this.bSdkInit = bSdkInit;
	}

	/**
	 * Only initActivityV2 sets this to true; nothing in this class sets it back to false.
	 */
	public boolean isNewGS() {
		return bIsNewGS;
	}
	

	public boolean isCheckLoginSuc() {
		return bIsCheckLoginSuc;
	}

	public void setCheckLoginSuc(boolean bIsCheckLoginSuc) {
		this.bIsCheckLoginSuc = bIsCheckLoginSuc;
	}

	public void setUserOrder(UserOrder userorder)
	{
		mUserOrder = userorder;
	}
	
	public UserOrder getUserOrder()
	{
		return mUserOrder;
	}
	
	/**
	 * Returns the live callback list, and callers add or remove their PayCB entries on it
	 * directly.
	 */
	public List<PayCB> getCPPayCBList() {
		return mCpPayCbList;
	}
	
	public List<VersePayCB> getVerseCPPayCBList(){
		return mVerseCpPayCbList;
	}
	
	public boolean getUseBranchAddPayFunnel(){
		return mUseBranchAddPayFunnel;
	}
	/**
	 * 设置是否在游戏调用charge打Funnel，默认为是
	 * @param isUseBranchAddToCart
	 */
	public void setUseBranchAddPayFunnel(boolean isUseBranchAddToCart) {
		mUseBranchAddPayFunnel = isUseBranchAddToCart;
	}
	
	/**
	 * The context matters only on the first call, when the manager is created. Later calls return
	 * the cached manager whatever context they pass.
	 */
	public DBManager getDatabase(Context context) {
		if (mDatabase == null)
			mDatabase = new DBManager(context);
		return mDatabase;
	}
	
	public static KarmaSDK getInstance() {
		return mGameSDK;
	}
	
	/**
	 * Returns the live map, which is empty until initSmallLanguageNumber has run.
	 */
	public HashMap<String, String> getSmallLanguageMap() {
		return mSmallLanguageMap;
	}
	
	public LaunchBean getLaunchBean() {
		return mLaunchBean;
	}
	
	public GameProxy getGameImplement() {
		return mImplement;
	}
	
	public void setGameImplement(GameProxy implement) {
		mImplement = implement;
	}
	
	/**SDK首次登陆时间*/
	public Long getFirstLoginTime(){
		// Returns 0 until initApplication has run, and after that the first timestamp it recorded.
		return FirstLoginTime;
	}
	
    public void setContext(Context c) {
        mContext = c;
    }

    public Context getContext() {
        return mContext;
    }
	
	/**
	 * Builds a check-login request from the user id, token, version and domain plus the app's cp,
	 * app and channel ids, and returns the server's JSON reply. Returns null when userId or token
	 * is null. It also returns null when any step throws, including a null channel id reaching the
	 * equals call.
	 */
	public static JSONObject simulateCheckLogin(Activity act,String userId,String token,String ver,String domainID) { 
		if(userId == null || token == null)
			return null;
		try {
			String url = GameHelp.getUserUrl();
			
			// For the one channel equal to CONSTVALUE[164], the fixed path is appended as it
			// stands and domainID is not used.
			if(GameHelp.getChannelId(act).equals(Params.CONSTVALUE[164])){
				url += "channel/test/checkLogin.json";
			}
			else{
				// The fixed path is split on the separator held in CONSTVALUE[165], and domainID
				// is inserted between the first two pieces. If the separator does not occur, pieces
				// has one element, pieces[1] throws, and the method returns null.
				String[] pieces = "channel/test/checkLogin.json".split(Params.CONSTVALUE[165]); 
				url += pieces[0] + domainID + pieces[1];
			}
			// Each value is stored under a key read from Params.CONSTVALUE, so the request field
			// names are defined there.
			HashMap<String,String> params = new HashMap<String, String>();
			params.put(Params.CONSTVALUE[21], userId);
			params.put(Params.CONSTVALUE[102], token);
			params.put(Params.CONSTVALUE[41], GameHelp.getCpId(act));
			params.put(Params.CONSTVALUE[31], GameHelp.getAppId(act));
			params.put(Params.CONSTVALUE[36], GameHelp.getChannelId(act));
			params.put(Params.CONSTVALUE[156], ver);
			return ConnectionNet.connectService(url, params, act);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
		return null;
	}

	/**
	 * Forwards to Game and holds the singleton lock only while that call runs, as the account
	 * methods below also do. An exception is logged and swallowed, so callBack may never be called
	 * if the failure happens before Game reaches it.
	 */
	public synchronized void bindThirdUser(final Activity act, final BindThirdCB callBack,int type){
		try {
			mGame.bindThirdUser(act, callBack, type);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	/**
	 * The argument order differs between the two signatures: money, count, type here becomes
	 * money, type, count for GSSDK.moneyChange.
	 */
	public void currencyChange(Activity activity, String money, String count, String type)
	{
	    try {
            GSSDK.moneyChange(money, type, count, activity);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}
	
	public synchronized void deviceLogin(final Activity act, final LoginCB callBack) {
		try {
			mGame.deviceLogin(act, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	/**
	 * 使用邮箱账号进行绑定账号的验证码获取接口
	 * @param act
	 * @param email  邮箱
	 * @param callBack
	 */
	public synchronized void getShortCode(final Activity act, final String email, final GetShortCodeCB callBack){
		try {
			mGame.getShortCode(act, email, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	/**
	 * 使用邮箱获取到验证码之后，验证该验证码是否正确
	 * @param act
	 * @param verifyCode 需要输入的验证码
	 * @param callBack
	 */
	public synchronized void verifyShortCode(final Activity act, final String verifyCode, final VerifyShortCodeCB callBack){
		try {
			mGame.verifyShortCode(act, verifyCode, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	/**
	 * 在验证成功之后，进行账号切换
	 * @param act
	 * @param verifyTempToken 验证成功之后返回的token
	 * @param callBack
	 */
	public synchronized void switchShortCode(final Activity act, final String verifyTempToken, final LoginCB callBack) {
		try {
			mGame.switchShortCode(act, verifyTempToken, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	/**
	 * Same forwarding pattern as deviceLogin, but it goes to Game.deviceLoginV2.
	 */
	public synchronized void deviceLoginV2(final Activity act, final LoginCB callBack) {
		try {
			mGame.deviceLoginV2(act, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	public synchronized void sendCode(final Activity act,final String phone,final int type, final SendCodeCB callBack) {
		try {
			mGame.sendCode(act, phone, type, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	public synchronized void verseGuestLogin(final Activity act, final VerseLoginCB callBack) {
		try {
			mGame.verseGuestLogin(act, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	public synchronized void verseLogin(final Activity act, final String userName, final String password,final VerseLoginCB callBack) {
		try {
			mGame.verseLogin(act, userName, password, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	public synchronized void slgLogin(final Activity act, final SlgLoginCB callBack) {
		try {
			mGame.slgLogin(act, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	/**
	 * The public name is minorAccountLogin, but the arguments go unchanged to
	 * Game.verseMinorLogin.
	 */
	public synchronized void minorAccountLogin(final Activity act, final String userName, final String password, final VerseLoginCB callBack) {
		try {
			mGame.verseMinorLogin(act, userName, password, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	public synchronized void verseBind(final Activity act, final String userName, final String password, final VerseBindCB callBack) {
		try {
			mGame.verseBind(act, userName, password, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	public synchronized void register(final Activity act, final String userName, final String password, final RegisterCB callBack) {
		try {
			mGame.register(act, userName, password, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	public synchronized void qrCodeLogin(final Activity act, final VerseLoginCB callBack) {
		try {
			mGame.qrCodeLogin(act, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	public synchronized void tokenLogin(final Activity act,final VerseLoginCB callBack) {
		try {
			mGame.tokenLogin(act, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	public synchronized void verseGetUserInfo(final Activity act,final UserInfoCB callBack) {
		try {
			mGame.verseGetUserInfo(act, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	public synchronized void verseSetUserName(final Activity act,final String userName,final SetUserNameCB callBack) {
		try {
			mGame.verseSetUserName(act, userName, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	public synchronized void verseGetCpToken(final Activity act,final CPTokenCB callBack) {
		try {
			mGame.verseGetCpToken(act, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	public synchronized void requestWebURL(final Activity act,final RequestWebUrlCB callBack) {
		try {
			mGame.requestWebURL(act, callBack);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	/**
	 * When bSdkInit is already true, the callback fires at once on the caller's thread and Game
	 * setup is skipped. The ad-network sync still runs on every call. If callBack is null in that
	 * branch, the NullPointerException is logged and the sync is skipped.
	 */
	public synchronized void initActivity(final Activity act, final InitCB callBack) {
		try {
			logger.debug("initActivity start init ...");
			if (bSdkInit) {
                callBack.onInitSuccess();
            } else {
                mGame.initActivity(act, callBack);
            }
			syncMopubSwitch(act);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	/**
	 * Differs from initActivity in two ways: it sets bIsNewGS to true before setup, and it runs
	 * the ad-network sync only on a call made while not yet initialized.
	 */
	public synchronized void initActivityV2(final Activity act, final InitCB callBack) {
		try {
			logger.debug("initActivityV2 start init ...");
		    if (bSdkInit) {
		        logger.debug("already initialized");
		        callBack.onInitSuccess();
            } else {
                // Set before Game.initActivity runs, so any code inside that call that reads
                // isNewGS already sees true.
                bIsNewGS = true;
                mGame.initActivity(act, callBack);
			syncMopubSwitch(act);
            }
			
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	/**
	 * Starts the three ad-network initializers without telling the switch listener. Called off the
	 * UI thread, each one is only queued, so they may not have run yet when this returns.
	 */
	public static void initRewardVideo(final Activity act){
		try
		{
			initMopubSDK(act);
			initMaxMobSDK(act);
			initAdMobSDK(act);
		}
		catch(Exception e)
		{
			logger.error("occur exception: " + e);
		}
	}
	
	/**
	 * Reports the string "1" to the registered listener and has no path that reports any other
	 * value. On the UI thread, runOnUiThread runs the initializers at once, so they finish before
	 * the listener is told. From another thread they are only queued, and the listener may be told
	 * first.
	 */
	public static void syncMopubSwitch(Activity act){
		try{
			initMopubSDK(act);
			initMaxMobSDK(act);
			initAdMobSDK(act);
			SDKSwitchListener mSDKSwitchListener = KarmaSDK.getInstance().getSDKSwitchListener();
			// With no listener registered, only the initializers run.
			if (mSDKSwitchListener != null) {
					logger.debug("mopub trigger is: " + "open");
				mSDKSwitchListener.mopubSwitch("1");
			}
		}catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	/**
	 * The class and method names are looked up at run time. If the class is not present, the call
	 * does nothing.
	 */
	public static void initMopubSDK(Activity act){
		initAdSDK("com.jaltevia.ad.imply.Mopub", "initMopub", act);
	}

	public static void initMaxMobSDK(Activity act){
		initAdSDK("com.jaltevia.ad.imply.Maxmob", "initMax", act);
	}

	public static void initAdMobSDK(Activity act){
		initAdSDK("com.jaltevia.ad.imply.Admob", "initAdmob", act);
	}

	/**
	 * 在主线程通过反射调用广告平台的静态初始化方法
	 */
	private static void initAdSDK(final String className, final String methodName, final Activity act){
		// A null activity leaves no UI thread to post to, so the call is dropped without logging.
		if (act == null)
			return;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
					// A null result from the lookup means the ad module is not present, and the
					// step is skipped quietly.
					Class<?> clazz = GameUtils.getClazz(className);
					if(null != clazz)
					{
						// Invoked with a null receiver, so the target must be a public static
						// method taking exactly one Activity. An exception thrown inside it is
						// logged on the UI thread and never passed back to the caller.
						clazz.getMethod(methodName, Activity.class).invoke(null, act);
					}
				}
				catch(Exception e)
				{
					logger.error("occur exception: " + e);
				}
			}
		});
	}
    
    /**
     * Calls the static initGameApplication(Application) on the implementation class by reflection,
     * so this class builds without a compile-time link to it. If the class is absent, nothing
     * happens.
     */
    public void applicationOnCreate(Application application){
        try {
            Class<?> clazz = GameUtils.getClazz("com.jaltevia.core.implement.GameApplication");
            String methodName = "initGameApplication";
            Method method = null;
            if (null != clazz) {
                // The inner catches log each reflection failure separately, and the outer catch
                // covers the class lookup itself.
                try {
                    method =  clazz.getMethod(methodName, new Class[]{Application.class});
                    method.invoke(null, new Object[]{application});
                } catch (SecurityException e) {
                    logger.error("occur exception: " + e);
                } catch (NoSuchMethodException e) {
                    logger.error("occur exception: " + e);
                } catch (IllegalArgumentException e) {
                    logger.error("occur exception: " + e);
                } catch (IllegalAccessException e) {
                    logger.error("occur exception: " + e);
                } catch (InvocationTargetException e) {
                    logger.error("occur exception: " + e);
                }
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }
    
    public void initApplication(Context context, Application application)
    {
        try {
            
            // Only the first call records a time, so repeated calls keep the earliest value. The
            // field lives only in memory, so a new process starts again at 0.
            if(FirstLoginTime == 0){
                FirstLoginTime = GameHelp.getThirteenTimeLong();
                logger.debug("sdk first login time: " + FirstLoginTime);
            }
            
            //注册基础 Activity 生命周期回调
            application.registerActivityLifecycleCallbacks(ActivityLifecycleListener.callback);
            // The modules start in a fixed order inside one try block: Game, ads, customer
            // support, then share. If an earlier one throws, the later ones are not started at
            // all.
            logger.debug("initApplication: mGame");
            mGame.initApplication(context);
            logger.debug("initApplication: AD");
            ADSDK.getInstance().initApplication(context);
            logger.debug("initApplication: CS");
            CSSDK.getInstance().initApplication(context, null, application);
            logger.debug("initApplication: Share");
            ShareSDK.getInstance().initApplication(context, application);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }
    
    public void logout(Activity act)
    {
        // Not wrapped in try, so an exception from GSSDK.logout reaches the caller, unlike most
        // calls in this class.
        GSSDK.logout(act);
    }
	
	public void onActivityResult(final Activity act, int requestCode,
			int resultCode, Intent data) {
		// Game sees the result before GSSDK. If Game throws, GSSDK never receives it.
		try {
			mGame.onActivityResult(act, requestCode, resultCode, data);
			GSSDK.onActivityResult(requestCode, resultCode, data, act);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	public synchronized void onCreate(Activity act) {
		// Order is Game, then ads, then GSSDK; a throw in one step skips the steps after it.
		try {
			logger.debug("onCreate()");
			mGame.onCreate(act);
			ADSDK.getInstance().onCreate(act);
			GSSDK.onCreate(act);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	public synchronized void onAttachedToWindow(Activity act,SafeInsetsCB callBack)
	{
	    try {
            // Computes the safe insets and passes them to callBack on the caller's thread before
            // returning. A null callBack is logged as an exception.
            callBack.onSuccess(GameHelp.getSafeInsetInfo(act));
        } 
	    catch (Exception e)
        {
            logger.error("occur exception: " + e);
        }
	}
	
	/**
	 * Not synchronized, unlike onCreate. Teardown runs ads, then GSSDK exit, then GSSDK destroy,
	 * then Game. A throw in an earlier step skips the later ones, so Game.onDestroy runs only if
	 * every step before it succeeded.
	 */
	public void onDestroy(Activity act)
	{
	    try {
            logger.debug("onDestroy called");
            ADSDK.getInstance().onDestroy(act);
            GSSDK.exit(act);
            GSSDK.onDestroy(act);
            mGame.onDestroy(act);
        } catch (Exception e)
        {
            logger.error("occur exception: " + e);
        }
	}

	public synchronized void onNewIntent(Activity act, Intent intent) {
		try {
			// Game receives only the intent, while GSSDK also gets the activity.
			mGame.onNewIntent(intent);
			GSSDK.onNewIntent(intent, act);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	/**
	 * Not synchronized. The order is Game, then ads, then GSSDK.
	 */
	public void onPause(Activity act) {
	    try {
            mGame.onPause(act);
            ADSDK.getInstance().onPause(act);
            GSSDK.onPause(act);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}

	/**
	 * Only Game and GSSDK are told of a restart; no ADSDK call is made here.
	 */
	public void onRestart(Activity act) {
	    try {
		mGame.onRestart(act);
		GSSDK.onRestart(act);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}

	public synchronized void onResume(Activity act) {
	    try {
		mGame.onResume(act);
		ADSDK.getInstance().onResume(act);
		GSSDK.onResume(act);
		((NotificationManager) act
				.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}

	public synchronized void onStart(final Activity act) {
	    try {
		mGame.onStart(act);
		ADSDK.getInstance().onStart(act);
		GSSDK.onStart(act);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}

	public void onStop(Activity act) {
	    try {
		logger.debug("onStop()");
		mGame.onStop(act);
		ADSDK.getInstance().onStop(act);
		GSSDK.onStop(act);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}
	
	/**
	 * Sends a pay funnel event when the order has a pay id, rounds the amount to two decimals, and
	 * hands the order to Game. Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so an amount of 1.239
	 * becomes 1.24 and 1.234 becomes 1.23.
	 */
	public synchronized void pay(Activity act,UserOrder userorder,PayCB payCallBack) {
	    try {
            logger.debug("pay with: " + userorder);
            // An order without a pay id skips the funnel upload but still goes on to payment.
            if (userorder != null && userorder.getPayId() != null) {
                PayEventBean payEventBean = new PayEventBean(
                        userorder.getPayId());
                GameUtils.uploadPayPunnel(act, Params.CONSTVALUE[320], "330003",
                        "SdkPayFunnel", new Gson().toJson(payEventBean));
            }
            // From here on, the order used is the one resetNoticeUrl returns. If that is null,
            // getAmount throws and the exception is logged. Game.pay is then never reached, so
            // payCallBack gets no answer.
            userorder = GameUtils.resetNoticeUrl(userorder);
            // The amount goes through a String and parseDouble. BigDecimal(double) then takes the
            // exact binary value of that double before setScale rounds it.
            BigDecimal bd = new BigDecimal(
                    Double.parseDouble(userorder.getAmount() + ""));
            userorder.setAmount(Double.valueOf(bd.setScale(2, 4).doubleValue()
                    + ""));

            mGame.pay(act,userorder,payCallBack);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}
	
	/**
	 * Same funnel upload and rounding steps as pay, but the order then goes to Game.payXsolla.
	 */
	public synchronized void payXsolla(Activity act,UserOrder userorder,PayCB payCallBack)
	{
	    try {
            logger.debug("pay with xsolla: " + userorder);
            if (userorder != null && userorder.getPayId() != null) {
                PayEventBean payEventBean = new PayEventBean(
                        userorder.getPayId());
                GameUtils.uploadPayPunnel(act, Params.CONSTVALUE[320], "330003",
                        "SdkPayFunnel", new Gson().toJson(payEventBean));
            }
            
            userorder = GameUtils.resetNoticeUrl(userorder);
            BigDecimal bd = new BigDecimal(
                    Double.parseDouble(userorder.getAmount() + ""));
            userorder.setAmount(Double.valueOf(bd.setScale(2, 4).doubleValue()
                    + ""));

            mGame.payXsolla(act,userorder,payCallBack);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}
	
	/**
	 * Same funnel upload and rounding steps as pay, but it takes a VersePayCB and ends in
	 * Game.versePay.
	 */
	public synchronized void versePay(final Activity act, UserOrder userorder, final VersePayCB payCallBack) {
	    try {
	        logger.debug("verse pay: " + userorder);
	        if (userorder != null && userorder.getPayId() != null) {
	            PayEventBean payEventBean = new PayEventBean(userorder.getPayId());
	            GameUtils.uploadPayPunnel(act, Params.CONSTVALUE[320], "330003","SdkPayFunnel", new Gson().toJson(payEventBean));
	        }
	        
	        userorder = GameUtils.resetNoticeUrl(userorder);
	        BigDecimal bd = new BigDecimal(Double.parseDouble(userorder.getAmount()+""));
	        userorder.setAmount(Double.valueOf(bd.setScale(2, 4).doubleValue() + ""));
            mGame.versePay(act, userorder, payCallBack);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}
	
    public void sceneComplete(Activity act,String scene)
    {
        try {
            // GSSDK takes the scene first and the activity second, the reverse of this method's
            // signature.
            GSSDK.sceneComplete(scene, act);
        } catch (Exception e)
        {
            logger.error("occur exception: " + e);
        }
    }
    
    public void initCSSDK(Activity act, String appId)
    {
        try {
            CSSDK.getInstance().initCSSDK(act, appId);
        } catch (Exception e)
        {
            logger.error("occur exception: " + e);
        }
    }
    
    public void showCSConversation(Activity act, DataBean dataBean)
    {
        try {
            CSSDK.getInstance().showConversation(act, dataBean);
        } catch (Exception e)
        {
            logger.error("occur exception: " + e);
        }
    }
    
    public void showCSAllFaqs(Activity act, DataBean dataBean)
    {
        try {
            CSSDK.getInstance().showAllFaqs(act, dataBean);
        } catch (Exception e)
        {
            logger.error("occur exception: " + e);
        }
    }
    
    public void showCSFaqSection(Activity act, int sectionId, DataBean dataBean)
    {
        try {
            CSSDK.getInstance().showFaqSection(act, sectionId, dataBean);
        } catch (Exception e)
        {
            logger.error("occur exception: " + e);
        }
    }
    
    public void showCSSingleFaq(Activity act, String faqId, DataBean dataBean)
    {
        try {
            CSSDK.getInstance().showSingleFaq(act, faqId, dataBean);
        } catch (Exception e)
        {
            logger.error("occur exception: " + e);
        }
    }
	
	public void submitData(DataBean dataBean,int dataType) {
	    try {
            // dataType is passed through unchanged to mGame.submitData.
            mGame.submitData(dataBean, dataType);
        } catch (Exception e)
        {
            logger.error("occur exception: " + e);
        }
	}
	
	public synchronized void switchThirdUser(final Activity act, SwitchUserCB switchUserCb, int type)
	{
	    try {
	        mGame.switchThirdUser(act, switchUserCb, type);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}
	
	/**
	 * Differs from switchThirdUser only in the callback type it accepts and the Game method it
	 * calls.
	 */
	public synchronized void switchThirdUserV2(final Activity act, SlgSwitchUserCB switchUserCb, int type)
	{
	    try {
	        mGame.switchThirdUserV2(act, switchUserCb, type);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}
	
	public synchronized void unbindThirdUser(final Activity act, UnbindThirdCB callBack, int type){
		try {
			mGame.unbindThirdUser(act, callBack, type);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
	
	public void userDefineEvent(Activity act, DataBean dataBean) {
	    try {
            GSSDK.userDefinedEvent(dataBean, act);
        } catch (Exception e)
        {
            logger.error("occur exception: " + e);
        }
	}
	
	public void sendGameEvent(Context context, UploadDataBean dataBean) {
		try {
			GSSDK.sendGameEvent(context, dataBean);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	/**
	 * The lock covers only the return. The caller then uses the live list without holding it.
	 */
	public synchronized List<SkuDetails> getGooglePriceList()
	{
		return mGooglePriceList;
	}
	
	/**
	 * Uses NotificationAlarm when it reports itself available, keeping messageId as a string.
	 * Otherwise it falls back to Game, which needs messageId as an int.
	 */
	public synchronized void localPush(Activity act,int notifyType,String title,String message,long delaySeconds,String messageId)
	{
	    try {
            if (NotificationAlarm.isAvailable(act)) {
                NotificationAlarm.scheduleNotification(act, notifyType, title, message, delaySeconds, messageId);
            } else {
				// The if has no braces, so it guards only the next call. Integer.valueOf throws
				// NumberFormatException for an id that is not numeric, such as "a1"; the exception
				// is logged and nothing is scheduled.
				if (bYLocalPush)
                mGame.localPushDelay(notifyType, title, message, delaySeconds, Integer.valueOf(messageId));
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}
	
	/**
	 * cancel a local push notification
	 * 
	 * @param noticeId
	 */
	public synchronized void cancelLocalPushOnce(Activity act,String noticeId)
	{
	    // Same split as localPush. The fallback parses noticeId as an int, so an id that is not
	    // numeric is logged and nothing is cancelled. This fallback is not gated by bYLocalPush.
	    try {
            if (NotificationAlarm.isAvailable(act)) {
                NotificationAlarm.cancelNotification(act, noticeId);
            } else {
                mGame.cancelLocalPush(Integer.valueOf(noticeId));
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}
	
	/**
	 * cancel all local push notifications
	 */
	public synchronized void cancelAllLocalPushOnce(Activity act)
	{
	    try {
            // When NotificationAlarm is not available, Game.cancelAllPush clears what the fallback
            // path scheduled.
            if (NotificationAlarm.isAvailable(act)) {
                NotificationAlarm.cancelAll(act);
            } else {
                mGame.cancelAllPush();
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}
	
	public String getFCMToken(Context act) {
	    try {
            // Reads the value GameUtils.getValuefromSP holds under the key CONSTVALUE[295]. Only
            // whether a token is present is logged, never the token itself.
            String fcmToken = GameUtils.getValuefromSP(act, Params.CONSTVALUE[295]);
            logger.debug("fcm token present: " + (fcmToken != null && fcmToken.length() > 0));
            return fcmToken;
        } catch (Exception e) {
            logger.error("occur exception: " + e);
            // A failed read returns an empty string instead of throwing.
            return "";
        }
	}
	
	/**
	 * deprecated every day loop local push, only logs a warning
	 * 
	 * @param  context
	 * @param  hour the hour of first push
	 * @param  min the minute of first push
	 * @param  id
	 * @param  message
	 * @param  noticeId
	 */
	public synchronized void startLocalPushEveryDay(Context context,int hour,int min,int id,String message,String noticeId,String sound)
	{
		logger.warn("Deprecated");
	}
	
	
	
	/**
	 * deprecated cancel of the every day loop local push, only logs a warning
	 * @param context
	 * @param id
	 */
	public synchronized void cancelLocalPushEveryDay(Context context,String id)
	{
		logger.warn("Deprecated");
	}
	
	/**
	 * deprecated cancel of all every day loop local pushes, only logs a warning
	 * @param context
	 */
	public synchronized void cancelAllLocalPushEveryDay(Context context)
	{
		logger.warn("Deprecated");
	}
	
	/**
	 * 订阅主题
	 * @param topic
	 */
	public synchronized void subscriptToTopic(String topic)
	{
	    try {
            // The class name and the method name both come from Params.CONSTVALUE and are resolved
            // at run time. The target must be a public static method taking one String, called
            // with a null receiver.
            Class<?> fireBaseClazz = GameUtils.getClazz(Params.CONSTVALUE[306]);
            String methodName=Params.CONSTVALUE[309];
            // If the class lookup returns null, the topic call is dropped without logging.
            if(null != fireBaseClazz)
            {
                Method method = null;
                try {
                    method = fireBaseClazz.getMethod(methodName, new Class[]{String.class});
                    method.invoke(null, new Object[]{topic});
                } catch (SecurityException e) {
                    logger.error("occur exception: " + e);
                } catch (NoSuchMethodException e) {
                    logger.error("occur exception: " + e);
                } catch (IllegalArgumentException e) {
                    logger.error("occur exception: " + e);
                } catch (IllegalAccessException e) {
                    logger.error("occur exception: " + e);
                } catch (InvocationTargetException e) {
                    logger.error("occur exception: " + e);
                }
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}
	
	/**
	 * 取消订阅主题 Topic
	 * @param topic
	 */
	public synchronized void unsubscripteFromTopic(String topic)
	{
	    try {
            Class<?> fireBaseClazz = GameUtils.getClazz(Params.CONSTVALUE[306]);
            // Differs from subscriptToTopic only in the method name, which is read from
            // CONSTVALUE[310] instead of [309].
            String methodName=Params.CONSTVALUE[310];
            if(null != fireBaseClazz)
            {
                Method method = null;
                try {
                    method = fireBaseClazz.getMethod(methodName, new Class[]{String.class});
                    method.invoke(null, new Object[]{topic});
                } catch (SecurityException e) {
                    logger.error("occur exception: " + e);
                } catch (NoSuchMethodException e) {
                    logger.error("occur exception: " + e);
                } catch (IllegalArgumentException e) {
                    logger.error("occur exception: " + e);
                } catch (IllegalAccessException e) {
                    logger.error("occur exception: " + e);
                } catch (InvocationTargetException e) {
                    logger.error("occur exception: " + e);
                }
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
	}
	
	/**
	 * Maps each digit character of fourteen digit sets to its ASCII digit string, so digits
	 * written in any of these scripts can be turned back into plain ones. A character's position
	 * in its string is its value: in the third string, "٣" sits at index 3 and is stored as "3".
	 */
	public synchronized void initSmallLanguageNumber()
	{
		try
		{
			// Cleared first, so repeated calls rebuild the map instead of adding to it.
			mSmallLanguageMap.clear();
			String[] languages = {"0123456789","၀၁၂၃၄၅၆၇၈၉","٠١٢٣٤٥٦٧٨٩","۰۱۲۳۴۵۶۷۸۹","०१२३४५६७८९","০১২৩৪৫৬৭৮৯","૦૧૨૩૪૫૬૭૮૯","०१२३४५६७८९","੦੧੨੩੪੫੬੭੮੯","೦೧೨೩೪೫೬೭೮೯","൦൧൨൩൪൫൬൭൮൯","୦୧୨୩୪୫୬୭୮୯","௦௧௨௩௪௫௬௭௮௯","౦౧౨౩౪౫౬౭౮౯"};
			// The bound 14 equals the array length, so a set added to the array also needs this
			// count raised or it is skipped.
			for(int i=0;i<14;i++)
			{
				String digits = languages[i];
				// Each string holds ten single-char digits, so j runs from 0 to 9, and the ASCII
				// set maps each digit to itself.
				for(int j=0;j<digits.length();j++)
				{
					char c = digits.charAt(j);
					String digit = String.valueOf(c);
					// A character that appears in more than one set is written again. Because the
					// value is the position, the stored value does not change.
					mSmallLanguageMap.put(digit, String.valueOf(j));
				}
			}
		}
		catch(Exception e)
		{
			logger.error("occur exception: " + e);
		}
	}
	
    /**
     * load ad video
     * @param act
     * @param adCb
     * @param scene
     * @param adPlatform
     * @param num
     */
    public void loadAd(Activity act,ADCB adCb,String scene, int adPlatform,int num)
    {
        try {
            ADSDK.getInstance().loadAd(act, adCb, scene, adPlatform, num);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }
    
    /**
     * show ad video
     * @param adPlatform
     * @param scene
     * @param orderId
     */
    public void showAd(int adPlatform, String scene, String orderId)
    {
        try {
            ADSDK.getInstance().showAd(adPlatform, scene, orderId);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }
    
    /**
	 * query mopub switch
	 * @param initCb
	 */
	@Deprecated
	public void queryMopubInit(InitCB initCb)
	{
		try {
			Class<?> clazz = GameUtils.getClazz("com.jaltevia.ad.imply.Mopub" );
			if(null != clazz)
	        {
	            // Calls the static initQuery(InitCB) by reflection. If the class is absent, initCb
	            // is never called.
	            clazz.getMethod("initQuery", InitCB.class).invoke(null, initCb);
	        }
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}
    
    /**
     * ad video is ready or not
     * @param adPlatform
     * @param orderId
     * @return
     */
    public boolean isAdValid(int adPlatform, String orderId)
    {
        try {
            return ADSDK.getInstance().isAdValid(adPlatform, orderId);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
            // Any failure in the lookup reads as not ready.
            return false;
        }
    }
    
    /**
     * go market rate
     * @param act
     */
    public void goMarket(Activity act)
    {
        // Not wrapped, so an exception from ApplicationService reaches the caller.
        ApplicationService.goMarket(act);
    }
    
    /**
     * chek google pay service is valid or not
     * @param act
     * @param cb
     */
    public void checkPayService(final Context act,final CheckPayCB cb)
    {
    	try {
    		mGame.checkPayService(act, cb);
    	} catch (Exception e) {
    		logger.error("occur exception: " + e);
    	}
    }
    
    /**
     * get invite friend code
     * @param act
     * @param cb
     */
    public void getInviteCode(Activity act, InviteCB cb)
    {
    	try {
    		mGame.getInviteFriendCode(act, cb);
    	} catch (Exception e) {
    		logger.error("occur exception: " + e);
    	}
    }
    public void getVerseInviteCode(Activity act, InviteCB cb){
    	try {
    		// Same as getInviteCode but forwards to Game.getVerseInviteFriendCode.
    		mGame.getVerseInviteFriendCode(act, cb);
    	} catch (Exception e) {
    		logger.error("occur exception: " + e);
    	}
    }
    /**
     * check verse invite Info
     * @param act
     * @param inviteCode
     * @param cb
     */
    public void checkVerseInviteInfo(Activity act, String inviteCode, CheckInviteCB cb){
    	try {
    		// Codes that fail GameUtils.isInviteCodeLegal never reach Game. The callback gets
    		// CODE_ILLEGALCODE at once, on the caller's thread.
    		if (GameUtils.isInviteCodeLegal(inviteCode)) 
        		mGame.checkVerseInviteCode(act, inviteCode, cb);
    		else
        		cb.onFail(Params.CODE_ILLEGALCODE, "code is invalid");
    	} catch (Exception e) {
    		logger.error("occur exception: " + e);
    	}
    }
    
    /**
     * check invite Info
     * @param act
     * @param inviteCode input invite code
     * @param cb
     */
    public void checkInviteInfo(Activity act, String inviteCode, CheckInviteCB cb)
    {
    	try {
    		// Same check as checkVerseInviteInfo. A null cb with an illegal code throws
    		// NullPointerException, which is logged.
    		if (GameUtils.isInviteCodeLegal(inviteCode)) 
        		mGame.checkInviteCode(act, inviteCode, cb);
    		else
        		cb.onFail(Params.CODE_ILLEGALCODE, "code is invalid");
    	} catch (Exception e) {
    		logger.error("occur exception: " + e);
    	}
    }
    
    
    
    public void getUnreadMessageCount(Activity activity, CSUnReadCountCB cb)
    {
        try {
            CSSDK.getInstance().getUnReadMsgCount(activity, cb);
        } catch (Exception e)
        {
            logger.error("occur exception: " + e);
        }
    }

    public void setGameVersion(String version)
    {
        try{
            mGameVersion = version;
        }catch(Exception e)
        {
            logger.error("occur exception: " + e);
        }
    }

    /**
     * jump system share
     * @param act
     * @param text
     */
    public void jumpSystemShare(Activity act, String imagePath, String text)
    {
        // Not wrapped, so an exception from SystemShare reaches the caller.
        SystemShare.share(act, imagePath, text);
    }

    public void setSDKSwitchListener(SDKSwitchListener sdkSwitchListener)
    {
        // Only one listener is kept, and a new one replaces the old. With null, syncMopubSwitch
        // runs the initializers but reports nothing.
        mSDKSwitchListener = sdkSwitchListener;
    }

    public void setMopubInitListener(MopubInitCB mCb)
    {
    	// Stored only and read back through getMopubInitCB. A new value replaces the old one.
    	mMopubInitCb = mCb;
    }
    
    public void setMaxInitListener(MaxInitCB mCb)
    {
        mMaxInitCB = mCb;
    }
    
    public void setAdmobInitListener(AdmobInitCB mCb)
    {
        mAdmobInitCB = mCb;
    }
    
    /**
     * query facebook friend list
     * @param act
     * @param cb
     */
    public void queryFacebookFriendsList(Activity act, FacebookFriendsCB cb)
    {
    	try {
    		mGame.queryFacebookFriendsList(act, cb);
    	} catch (Exception e) {
    		logger.error("occur exception: " + e);
    	}
    }
    
    public void shareURL(Activity act, int shareType, String linkURL, ShareCB cb)
    {
    	try {
    		mGame.shareURL(act, shareType, linkURL, cb);
    	} catch (Exception e) {
    		logger.error("occur exception: " + e);
    	}
    }
    
    public void setABTestConfig(Activity act, long configId, InitCB cb)
    {
    	// The ABTest calls here are not wrapped, so their exceptions reach the caller.
    	ABTest.setConfig(act, configId, cb);
    }
    
    public void setABTestDefaultValues(HashMap<String, Object> defaultValues)
    {
        ABTest.setDefaultValues(defaultValues);
    }
    
    public String getABTestConfigStringValue(String key)
    {
        return ABTest.getStringValue(key);
    }
    
    public long getABTestConfigLongValue(String key)
    {
        return ABTest.getLongValue(key);
    }
    
    public double getABTestConfigDoubleValue(String key)
    {
        return ABTest.getDoubleValue(key);
    }
    
    public boolean getABTestConfigBooleanValue(String key)
    {
        return ABTest.getBooleanValue(key);
    }

	/**
	 * @param content the content you want to show in the QR code
	 * @param width the bitmap width
	 * @param file
	 * @return true if QR code is created success otherwise return false
	 */
	public boolean createQRCodeBitmap(Context context, String content, int width, String file)
	{
		// Returns whatever QRCodeService reports, without a try block around it.
		return QRCodeService.createBitmap(context, content, width, file);
	}

	public void queryBindList(QueryBindListCB callBack) {
		// Unlike the other Game calls, this one is neither synchronized nor wrapped, so exceptions
		// reach the caller.
		mGame.queryBindList(callBack);
	}

	/**
	 * @param context the current activity
	 * @param duration of vibrate
	 */
	public boolean vibrate(Activity context, int duration){
		// An int argument picks this overload, and a long picks the next one.
		return HapticManager.vibrate(context, duration);
	}

	/**
	 * @param context the current activity
	 * @param duration of vibrate
	 */
	public boolean vibrate(Activity context, long duration){
		return HapticManager.vibrate(context, duration);
	}

	/**
	 * @param context the current activity
	 * @param duration of vibrate
	 * @param mode of vibrate
	 */
	public boolean vibrate(Activity context, long duration, int mode){
		return HapticManager.vibrate(context, duration, mode);
	}

	public void requestNotificationPermission(Activity context){
		// Delegates to PermissionManager without a try block, so exceptions reach the caller.
		PermissionManager.requestPermissionIfNeed(context);
	}
}
