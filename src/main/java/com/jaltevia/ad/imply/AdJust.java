/*
 * Connects the Adjust SDK to the game's ad and analytics plug-in. initApplication reads event
 * tokens and app credentials from a properties asset. It then configures Adjust right away, or
 * later from a polling timer once the native init check passes. Attribution results go through
 * handleGS, which uploads the Adjust adid and any invite code from the click label to GSSDK,
 * waiting on another timer until GSSDK reports success. Deep links carry an invite code that is
 * handled at once, saved to shared preferences, or held in static fields until KarmaSDK finishes
 * init. trackEvent maps an event name plus tag to a configured token and sends it to Adjust.
 */
package com.jaltevia.ad.imply;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.google.gson.JsonObject;
import com.jaltevia.ad.core.BaseClass;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.InviteStatusBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.InviteUtils;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Params;
import com.jaltevia.core.VerseInviteUtils;
import com.jaltevia.gs.GSSDK;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/***
 * AdJust analytics
 *
 */
public class AdJust extends BaseClass {
	private static final ILogger logger = LogFactory.getLogger();
	private static Context applicationContext = null;
	/**
	 * Most recent non-null attribution passed to handleGS; the GS polling timer uploads this value
	 * when GSSDK becomes ready, so a later attribution replaces an earlier pending one.
	 */
	private static AdjustAttribution attr;
	public AdJust() {
	}

	/**
	 * Feeds the attribution Adjust already holds into the upload path; handleGS ignores null, so
	 * nothing happens if Adjust has none yet.
	 */
	@Override
	public void initAdSDK(Activity activity) {
		logger.debug("start init Adjust SDK");
		handleGS(Adjust.getAttribution());
	}

	/**
	 * Sends the open-app event with an empty tag, so trackEvent looks up the plain key
	 * AdjustOpenApp; the event is skipped with a warning when the asset omitted that key or set it
	 * to -1.
	 */
	@Override
	public void firstOpenApp() {
		super.firstOpenApp();
		EventBean bean = new EventBean("AdjustOpenApp", "");
		logger.debug("start track event: open app");
		trackEvent(bean);
	}

	/**
	 * Forwards the payload to Adjust ad revenue tracking under a fixed source string, and uses the
	 * source argument only in the log; any exception, including from a null payload, is logged and
	 * swallowed.
	 */
	public static void trackAdRevenue(String source, JSONObject payload) {
		try {
			logger.debug("track ad revenue: %s, payload: %s", source,
					payload.toString());
			Adjust.trackAdRevenue("mopub", payload);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	/**
	 * Reached only after GSSDK has initialized, either from handleGS or from the polling timer.
	 * Uploads go through while attributionCallbackCount is 0 or 1, so once the Adjust listener has
	 * fired a second time, no further attribution is reported.
	 */
	private static void uploadGs(AdjustAttribution attribution) {
		if(attribution  == null) {
			return;
		}
        try {
        	logger.debug("attribution: %s", attribution);
        	//on second report, return
        	if(attributionCallbackCount > 1) {
        		logger.warn("multiple invoked, no need to report");
        		return;
        	}
        	
            //try to handle invite code
        	handleInviteCode(attribution.clickLabel);
            
            // A null adid skips the device-id upload, and saveAdidIfNeeded also ignores a null or
            // empty adid.
            String adid = Adjust.getAdid();
            setupDeviceIdList(adid);
            
            saveAdidIfNeeded(adid);
        } catch (Exception e) {
        	logger.error("occur exception: " + e);
        }
    }
	
	/**
	 * Builds the nested Gson object for GSSDK; for example adid abc123 gives
	 * {"adjust":{"adid":"abc123"}}.
	 */
	private static void setupDeviceIdList(String adjustAdid) {
		if(adjustAdid == null) {
			return;
		}
		JsonObject adjustDeviceIdList = new JsonObject();
    	adjustDeviceIdList.addProperty("adid", adjustAdid);
    	
    	JsonObject adDeviceList = new JsonObject();
    	adDeviceList.add("adjust", adjustDeviceIdList);
    	
    	GSSDK.setAdDeviceIdList(adDeviceList);
	}
	
	/**
	 * The KarmaSDK context is cast to Activity, so it must be an Activity when set. The app id
	 * chooses between VerseInviteUtils and InviteUtils, and both receive ordinal 2, the same value
	 * the deep-link path uses.
	 */
	private static void handleInviteCode(String inviteCode) {
		if(inviteCode == null) {
			return;
		}
		if(!GameUtils.isInviteCodeLegal(inviteCode)) {
			return;
		}
        
        Context context = KarmaSDK.getInstance().getContext();
        if(context == null) {
        	return;
        }
        
        String appId = GameHelp.getAppId(null);
        logger.debug("[%s] handle invite code: %s", appId, inviteCode);
        
        //1 is web
        int inviteCodeOridinal = 2;
        if(appId.equals("10020")) {
        	VerseInviteUtils.handleInviteCode(inviteCode, (Activity)context, inviteCodeOridinal);
        } else {
        	InviteUtils.handleInviteCode(inviteCode, (Activity)context, inviteCodeOridinal);
        }
	}
	
	/**
	 * Counts non-null attributions delivered by the Adjust listener; uploadGs reads it to report
	 * only early attributions. It is static, so it is shared by all instances.
	 */
	public static int attributionCallbackCount = 0;
	/**
	 * Set when handleGS starts the GS polling timer.
	 */
	public static boolean bCountDownStart = false;
	/**
	 * Set by applicationTimer when it finishes or is cancelled, not by the GS timer; handleGS
	 * skips starting the GS timer only when this and bCountDownStart are both true.
	 */
	public static boolean bCountDownFinishOrCancel = false;
	
	/**
	 * Invite code from a deep link that arrived before KarmaSDK was initialized; initTimer saves
	 * it together with tmpInviteOri once init completes.
	 */
	private static String tmpInviteCode = "";
	private static int tmpInviteOri = 0;
	
	/**
	 * Polls every 10 ms for up to 60 s, about 6000 ticks, for GSSDK.initResult. On the first tick
	 * where it is true, the timer cancels itself and uploads the stored attr. If GSSDK does not
	 * succeed within the minute, onFinish only logs and the attribution is not uploaded.
	 */
	static CountDownTimer timer = new CountDownTimer(60 * 1000, 10) {
		@Override
		public void onTick(long millisUntilFinished) {
			if(GSSDK.initResult) {
				logger.debug("timer is cancel");
				timer.cancel();
				//upload GS
				uploadGs(attr);
			}
		}

		@Override
		public void onFinish() {
			logger.debug("timer is finish");
		}
	};
	
	/**
	 * Waits for the SDK to finish initializing, then saves the pending invite code.
	 */
	static CountDownTimer initTimer = new CountDownTimer(1 * 60 * 1000, 10) {
		@Override
		public void onTick(long millisUntilFinished) {
			try {
				if(KarmaSDK.getInstance().isbSdkInit()) {
					logger.debug("invite friend CountDownTimer is cancel");
					// The context is cast to Activity; if this or the save throws, the error is
					// logged and the timer keeps ticking, so the next tick retries.
					saveSP((Activity)KarmaSDK.getInstance().getContext(), new InviteStatusBean(tmpInviteCode, tmpInviteOri));
					initTimer.cancel();
					// Clearing the reference stops the deep-link listener from starting this timer
					// again, so the parked code is saved at most once by this path.
					initTimer = null;
				}
			} catch (Exception e) {
				logger.error("occur exception: " + e);
			}
		}

		@Override
		public void onFinish() {
			logger.debug("invite friend CountDownTimer is finish");
		}
	};

	/**
	 * Stores attr, then uploads at once if GSSDK is ready, and otherwise starts the 60 s polling
	 * timer. For example, an attribution that arrives before GSSDK init sets bCountDownStart, and
	 * the timer uploads it when initResult turns true.
	 */
	public static void handleGS(AdjustAttribution attr) {
		if(attr == null) {
			return;
		}
		logger.debug("attribution: %s", attr);
        AdJust.attr = attr;
		if(GSSDK.initResult) {
			uploadGs(attr);
		} else {
			if(bCountDownStart && bCountDownFinishOrCancel) {
				return;
			} else {
				bCountDownStart = true;
				timer.start();
				return;
			}
		}
	}

	/**
	 * Only for app ids 10010 and 10012, it uses reflection to call a static
	 * send37TrackInit(String) on an activity class looked up by name. A missing class does
	 * nothing, and reflection failures are logged.
	 */
	public static void send37Track(String gameId) {
		try {
			String appId = GameHelp.getAppId(null);
			if (appId.equals("10010") || appId.equals("10012")) {
				Class clazz = GameUtils.getClazz("com.dravavia.rollthedice.UnityPlayerActivity");
				if(clazz != null) {
					Method method = clazz.getMethod("send37TrackInit", new Class[] {String.class});
					method.invoke(null, gameId);
				}
			}
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	/**
	 * Name of the properties file under assets that readParams loads.
	 */
	private final static String configFileName = "HisokaKuramaAssets";
	
	/**
	 * Set true at the end of initApp, after Adjust.onCreate has run.
	 */
	public boolean bInitApplication = false;
	/**
	 * The context must be the Application, since it is cast to register lifecycle callbacks.
	 * Params are read first because initApp builds the AdjustConfig from the token, secret and
	 * environment. If the native init check fails now, applicationTimer retries it.
	 */
	@Override
	public void initApplication(Context context) {
		logger.debug("start init application");
		applicationContext = context;
		readParams(context);
		
		((Application)context).registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
		if(JniInterface.getInstance().init()) {
			initApp();
		} else {
			applicationTimer.start();
		}
	}
	
	/**
	 * Instance timer that polls JniInterface init every 10 ms for up to 60 s; on the first success
	 * it cancels itself and runs initApp. Either outcome sets bCountDownFinishOrCancel, and if
	 * init does not succeed in time, Adjust is not configured.
	 */
	CountDownTimer applicationTimer = new CountDownTimer(60 * 1000, 10) {
		@Override
		public void onTick(long millisUntilFinished) {
			if(JniInterface.getInstance().init()) {
				logger.debug("applicationTimer is cancel");
				applicationTimer.cancel();
				bCountDownFinishOrCancel = true;
				initApp();
			}
		}

		@Override
		public void onFinish() {
			bCountDownFinishOrCancel = true;
			logger.debug("applicationTimer is finish");
		}
	};
	
	/**
	 * Maps event keys to Adjust event tokens: plain keys such as AdjustOpenApp, and composite keys
	 * made of a list prefix plus an id, such as AdjustLevelList2.
	 */
	public HashMap<String, String> paramsMap = new HashMap();
	private String token = "";
	/**
	 * secretId and info1 to info4 are the five parts of AdjustAppSign passed to setAppSecret; all
	 * stay 0 unless the asset supplies exactly five comma-separated numbers.
	 */
	private long secretId = 0;
	private long info1 = 0;
	private long info2 = 0;
	private long info3 = 0;
	private long info4 = 0;
	private String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
	/**
	 * Keeps readParams from parsing again; it is set only after every key has been read without an
	 * exception.
	 */
	private boolean bIsInitParams = false;
	/**
	 * A value of -1 marks an event as disabled, so it is not stored. Any exception, such as a
	 * missing asset or a non-numeric AdjustAppSign part, is logged and stops parsing at that
	 * point, leaving later keys unread and bIsInitParams false.
	 */
	private void readParams(Context context) {
		try {
			if(bIsInitParams) {
				return;
			}
			if(context == null) {
				return;
			}
			Properties props = new Properties();
			try (InputStream in = context.getAssets().open(configFileName)) {
				props.load(in);
			}
			String value = props.getProperty("AdjustStartNewUserGuide");
			if (value != null) {
				if (!"-1".equals(value)) {
					paramsMap.put("AdjustStartNewUserGuide", value);
				}
			}
			value = props.getProperty("AdjustInvite");
			if (value != null) {
				if (!"-1".equals(value)) {
					paramsMap.put("AdjustInvite", value);
				}
			}
			value = props.getProperty("AdjustViewVideo");
			if (value != null) {
				if (!"-1".equals(value)) {
					paramsMap.put("AdjustViewVideo", value);
				}
			}
			value = props.getProperty("AdjustCreateRole");
			if (value != null) {
				if (!"-1".equals(value)) {
					paramsMap.put("AdjustCreateRole", value);
				}
			}
			value = props.getProperty("AdjustJoinGroup");
			if (value != null) {
				if (!"-1".equals(value)) {
					paramsMap.put("AdjustJoinGroup", value);
				}
			}

			value = props.getProperty("AdjustOpenApp");
			if (value != null) {
				if (!"-1".equals(value)) {
					paramsMap.put("AdjustOpenApp", value);
				}
			}
			value = props.getProperty("AdjustStartPay");
			if (value != null) {
				if (!"-1".equals(value)) {
					paramsMap.put("AdjustStartPay", value);
				}
			}

			value = props.getProperty("AdjustLoadOver");
			if (value != null) {
				if (!"-1".equals(value)) {
					paramsMap.put("AdjustLoadOver", value);
				}
			}
			value = props.getProperty("AdjustBindFacebook");
			if (value != null) {
				if (!"-1".equals(value)) {
					paramsMap.put("AdjustBindFacebook", value);
				}
			}
			value = props.getProperty("AdjustFinishNewUserGuide");
			if (value != null) {
				if (!"-1".equals(value)) {
					paramsMap.put("AdjustFinishNewUserGuide", value);
				}
			}

			//for Adjust
			token = props.getProperty("AdjustAppToken");
			// Example: 1,11,22,33,44 sets secretId to 1 and info1 to info4 to 11, 22, 33 and 44;
			// four or six parts leave all five at 0.
			value = props.getProperty("AdjustAppSign");
			if(value != null && !"-1".equals(value)) {
				String[] splits = value.split(",");
				if(splits.length == 5) {
					secretId = Long.parseLong(splits[0]);
					info1 = Long.parseLong(splits[1]);
					info2 = Long.parseLong(splits[2]);
					info3 = Long.parseLong(splits[3]);
					info4 = Long.parseLong(splits[4]);
				}
			}
			//for Adjust debug mode
			value = props.getProperty("AdjustDebugMode");
			// Only the exact string true selects the sandbox environment; any other value keeps
			// production.
			if(value != null && "true".equals(value)) {
				environment = AdjustConfig.ENVIRONMENT_SANDBOX;
			}
			
			// List entries are comma-separated id#token pairs. Example: 2#tokA,3#tokB stores
			// AdjustLevelList2 as tokA and AdjustLevelList3 as tokB, and an entry that does not
			// split into exactly two parts is skipped.
			value = props.getProperty("AdjustLevelList");
			if (value != null && !"-1".equals(value)) {
				String[] lvInfos = value.split(",");
				for(String entry : lvInfos) {
					String[] lvInfo = entry.split("#");
					if(lvInfo.length == 2) {
						paramsMap.put("AdjustLevelList" + lvInfo[0], lvInfo[1]);
					}
				} 
			}
			
			value = props.getProperty("AdjustActOverList");
			if (value != null && !"-1".equals(value)) {
				String[] lvInfos = value.split(",");
				for(String entry : lvInfos) {
					String[] lvInfo = entry.split("#");
					if(lvInfo.length == 2) {
						paramsMap.put("AdjustActOverList" + lvInfo[0], lvInfo[1]);
					}
				} 
			}
			
			value = props.getProperty("AdjustCastleLevelList");
			if (value != null && !"-1".equals(value)) {
				String[] lvInfos = value.split(",");
				for(String entry : lvInfos) {
					String[] lvInfo = entry.split("#");
					if(lvInfo.length == 2) {
						paramsMap.put("AdjustCastleLevelList" + lvInfo[0], lvInfo[1]);
					}
				} 
			}
			
			value = props.getProperty("AdjustCompleteSeason");
			if (value != null && !"-1".equals(value)) {
				String[] lvInfos = value.split(",");
				for(String entry : lvInfos) {
					String[] lvInfo = entry.split("#");
					if(lvInfo.length == 2) {
						paramsMap.put("AdjustCompleteSeason" + lvInfo[0], lvInfo[1]);
					}
				} 
			}
			
			value = props.getProperty("AdjustFivestarHero");
			if (value != null && !"-1".equals(value)) {
				String[] lvInfos = value.split(",");
				for(String entry : lvInfos) {
					String[] lvInfo = entry.split("#");
					if(lvInfo.length == 2) {
						paramsMap.put("AdjustFivestarHero" + lvInfo[0], lvInfo[1]);
					}
				} 
			}

			logger.debug("parameter map: " + paramsMap);
			bIsInitParams = true;
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	@Deprecated
	public native AdjustConfig kurama(Context context);
    /**
     * Requires readParams to have run and applicationContext to be set. The listeners are attached
     * to the config, so they must be set before Adjust.onCreate consumes it. Afterwards it stores
     * the adid, marks the instance initialized and sends the open-app event.
     */
    private void initApp() {
    	AdjustConfig ac = new AdjustConfig(
				applicationContext,
				token,
				environment);
    	ac.setAppSecret(secretId, info1, info2, info3, info4);
        ac.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
            	if(attribution != null) {
            		// The count is raised before handleGS so that uploadGs sees this callback when
            		// it decides whether to report.
            		attributionCallbackCount++;
            		logger.debug("will handle attribution: %s", attributionCallbackCount);
            		handleGS(attribution);
            	}
            }
        });
        ac.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
			@Override
			public boolean launchReceivedDeeplink(Uri deeplink) {
				if(deeplink != null) {
					try {
						logger.debug("deeplink uri: %s", deeplink);
						String inviteCode = deeplink.getQueryParameter("invitecode");
						logger.debug("deeplink invite code: %s", inviteCode);
						
						Context context = KarmaSDK.getInstance().getContext();
						if(context != null) {
							//1 is web
							int inviteCodeOridinal = 2;
							if(GameHelp.getAppId(null).equals("10020")) {
					        	VerseInviteUtils.handleInviteCode(inviteCode, (Activity)context, inviteCodeOridinal);
					        } else {
					        	InviteUtils.handleInviteCode(inviteCode, (Activity)context, inviteCodeOridinal);
					        }
						} else if(KarmaSDK.getInstance().isbSdkInit()) {
							logger.debug("save invite code: " + inviteCode);
							AdJust.saveSP(applicationContext, new InviteStatusBean(inviteCode, 2));
						} else {
							AdJust.tmpInviteCode = inviteCode;
							AdJust.tmpInviteOri = 2;
							if( AdJust.initTimer != null) {
								AdJust.initTimer.start();
							}
						}
					} catch (Exception e) {
						logger.error("occur exception: " + e);
					}
				}
				return false;
			}
        });
        ac.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {

			@Override
			public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
				logger.debug("track success: " + eventSuccessResponseData.toString());
			}
        });
        ac.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {

			@Override
			public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
				logger.error("track fail: " + eventFailureResponseData.toString());
			}
        });

        Adjust.onCreate(ac);
        
        // The adid can still be null right after onCreate; saveAdidIfNeeded ignores that, and
        // uploadGs saves it again when an attribution arrives.
        saveAdidIfNeeded(Adjust.getAdid());
        
        bInitApplication = true;
        firstOpenApp();
    }
    
    /**
     * Writes the adid to a preferences file whose file and key names are built from
     * Params.CONSTVALUE entries. It is skipped when the adid is null or empty or there is no
     * KarmaSDK context, and exceptions are logged.
     */
    private static void saveAdidIfNeeded(String adjustAdid) {
    	try {
	    	if(adjustAdid != null && !TextUtils.isEmpty(adjustAdid)) {
				Context context = KarmaSDK.getInstance().getContext();
				if(context == null) {
					return;
				}
				
				String fileName = Params.CONSTVALUE[71] + Params.CONSTVALUE[223];
				String keyValue = Params.CONSTVALUE[223] + Params.CONSTVALUE[4] + adjustAdid;
				GameUtils.setValueforSPByFile(context, fileName, keyValue);
			}
    	} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	/**
	 * Stores the value INVITE_FRIEND-<code>&&0; for example code ABC gives INVITE_FRIEND-ABC&&0.
	 * Ordinal 2 writes to KarmaInviteAdjust only when no INVITE_FRIEND value exists there, so the
	 * first code is kept. Ordinal 1 writes to KarmaInviteWeb unconditionally, and other ordinals
	 * are ignored.
	 */
	private static void saveSP(Context context, InviteStatusBean inviteStatus) {
    	try {
	        int ordinal = inviteStatus.getOri();
	        String inviteCode = inviteStatus.getInviteCode();
	        if(ordinal == 2) {
		        	logger.debug("adjust deeplink has save");
		        	int status = 0;
		        	String value = GameUtils.getValuefromSpByFile(context, "KarmaInviteAdjust", "INVITE_FRIEND");
		        	String keyValue = "INVITE_FRIEND-" + inviteCode + "&&" + status;
		        	if(TextUtils.isEmpty(value)) {
		        		GameUtils.setValueforSPByFileByAlltime(context, "KarmaInviteAdjust", keyValue);
		        	}
	        }else if (ordinal == 1) {
	        	logger.debug("web has save");
	        	int status = 0;
	        	String keyValue = "INVITE_FRIEND-" + inviteCode + "&&" + status;
                GameUtils.setValueforSPByFileByAlltime(context, "KarmaInviteWeb", keyValue);
                logger.debug("web is OK");
	        }
    	} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
	}
	
	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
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
	 * The lookup key is the event name plus the tag, so name AdjustLevelList with tag 3 reads the
	 * token stored under AdjustLevelList3. A missing or empty token only logs a warning, and
	 * nothing is sent.
	 */
	@Override
	public void trackEvent(EventBean event) {
		String eventName = event.getEventName();
		String tag = event.getTag();
		String eventKey = eventName;
		if(tag != null && !TextUtils.isEmpty(tag)) {
			eventKey += tag;
		}
		String token = paramsMap.get(eventKey);
		logger.debug("track: %s, tag: %s, token: %s", eventName, tag, token);
		
		if(token != null && !TextUtils.isEmpty(token)) {
			AdjustEvent adjustEvent = new AdjustEvent(token);
			Adjust.trackEvent(adjustEvent);
		} else {
			logger.warn("not exist event: " + eventName);
		}
	}
	
	/**
	 * Skips paramsMap and sends the given token straight to Adjust.
	 */
	@Override
	public void trackEventByToken(String token) {
		AdjustEvent adjustEvent = new AdjustEvent(token);
		Adjust.trackEvent(adjustEvent);
	}

	/**
	 * Registered on the Application in initApplication, so the resume and pause of every activity
	 * is forwarded to Adjust; the other callbacks do nothing.
	 */
	private static final class AdjustLifecycleCallbacks implements
			Application.ActivityLifecycleCallbacks {
		
		@Override
		public void onActivityCreated(Activity activity,
				Bundle savedInstanceState) {
		}
		@Override
		public void onActivityResumed(Activity activity) {
			Adjust.onResume();
		}
		@Override
		public void onActivityPaused(Activity activity) {
			Adjust.onPause();
		}
		@Override
		public void onActivityStopped(Activity activity) {
		}
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
		@Override
		public void onActivityDestroyed(Activity activity) {
			
		}

		@Override
		public void onActivityStarted(Activity activity) {
			
		}
	}

}
