/*
 * Sends the game's internal analytics events to Facebook App Events under renamed event names.
 * initAdSDK creates the AppEventsLogger once and fills the name map, and until then trackEvent
 * drops every event. trackEvent builds the same name-plus-tag key that the Adjust integration
 * uses, looks up the Facebook name, and logs it either as a plain event or with currency, amount
 * and a summed value. Each activity resume reports app activation.
 */
package com.jaltevia.ad.imply;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.jaltevia.ad.core.BaseClass;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.util.HashMap;

/***
 * Facebook app events analytics
 *
 */
public class FacebookAnalytics extends BaseClass {
	/**
	 * Created on the first successful initAdSDK and reused afterwards; while it is null,
	 * trackEvent returns without logging.
	 */
	private AppEventsLogger eventsLogger;
	private final HashMap<String, String> eventMap = new HashMap<>();
	private final ILogger logger = LogFactory.getLogger();

	@Override
	public void initAdSDK(Activity activity) {
		logger.debug("start init");
		try {
			// Only an Integer meta-data value of 1 turns on debug; any other value is ignored.
			setupDebugIfNeeded();

			if (eventsLogger == null) {
				eventsLogger = AppEventsLogger.newLogger(activity);
				setupEventMap();
			}

			logger.debug("event map: " + eventMap);
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	/**
	 * Keys mirror the name-plus-tag keys that trackEvent builds; only level ids 2 to 10 have
	 * entries, so other level completions are dropped, and Karma_Pay_Success maps to itself.
	 */
	private void setupEventMap() {
		eventMap.clear();

		eventMap.put("AdjustLoadOver", "Karma_Load_Finish");// 加载完成
		eventMap.put("AdjustStartNewUserGuide", "Karma_Start_Tutorial");// 开始新手引导
		eventMap.put("AdjustFinishNewUserGuide", "Karma_Finish_Tutorial");// 完成新手引导
		eventMap.put("AdjustCreateRole", "Karma_Create_Role");// 创建角色
		eventMap.put("AdjustJoinGroup", "Karma_Join_Alliance");// 加入联盟
		eventMap.put("AdjustBindFacebook", "Karma_Bind_Facebook");// 绑定face账号
		eventMap.put("AdjustStartPay", "Karma_Start_Pay");// 开始支付
		eventMap.put("Karma_Pay_Success", "Karma_Pay_Success");// 支付成功
		
		eventMap.put("AdjustLevelList2", "Karma_Finish_Level_2");// 完成关卡2
		eventMap.put("AdjustLevelList3", "Karma_Finish_Level_3");// 完成关卡3
		eventMap.put("AdjustLevelList4", "Karma_Finish_Level_4");// 完成关卡4
		eventMap.put("AdjustLevelList5", "Karma_Finish_Level_5");// 完成关卡5
		eventMap.put("AdjustLevelList6", "Karma_Finish_Level_6");// 完成关卡6
		eventMap.put("AdjustLevelList7", "Karma_Finish_Level_7");
		eventMap.put("AdjustLevelList8", "Karma_Finish_Level_8");
		eventMap.put("AdjustLevelList9", "Karma_Finish_Level_9");// 完成关卡9
		eventMap.put("AdjustLevelList10", "Karma_Finish_Level_10");// 完成关卡10

		eventMap.put("regist", "Karma_Regist");//注册
		eventMap.put("nextday_login", "Karma_NextDay_Login");//次留

	}

	private static class Constants {
		static final String DEBUG_KEY = "KarmaDebugFacebookEvent";
	}

	/**
	 * Reads the flag through the KarmaSDK context rather than the activity passed to initAdSDK,
	 * and when it is set, turns on both Facebook SDK debug mode and the app-events logging
	 * behavior.
	 */
	private void setupDebugIfNeeded() {
		Object debugValue = GameUtils.getMetaDataValue(KarmaSDK.getInstance().getContext(), Constants.DEBUG_KEY);
		if(debugValue instanceof Integer) {
			if((Integer) debugValue == 1) {
				logger.debug("setup debug facebook event.");
				FacebookSdk.setIsDebugEnabled(true);
				FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
			}
		}
	}

	/**
	 * Calls activateApp with the Application of each activity whose resume is routed to this
	 * class.
	 */
	@Override
	public void onResume(Activity activity) {
		AppEventsLogger.activateApp(activity.getApplication());
	}

	/**
	 * Example: name AdjustLevelList with tag 4 logs Karma_Finish_Level_4. If either amount or
	 * currency is empty, the event is logged without parameters. Otherwise both go into a Bundle,
	 * and the amount, which must parse as a double such as 4.99, becomes valueToSum.
	 */
	@Override
	public void trackEvent(EventBean event) {
		if (eventsLogger == null) {
			return;
		}
		
		String eventName = event.getEventName();
		String tag = event.getTag();
		if(tag != null && !TextUtils.isEmpty(tag)) {
			eventName += tag;
		}
		String newEventName = eventMap.get(eventName);
		if(newEventName == null) {
			logger.warn("not exist event: " + eventName);
			return;
		}

		
        String currency = event.getCurrency();
        String amount = event.getAmount();
        
        if(TextUtils.isEmpty(event.getAmount()) || TextUtils.isEmpty(event.getCurrency())) {
        	logger.debug("trackEvent: %s", newEventName);
    		eventsLogger.logEvent(newEventName, null);
        } else {
        	Bundle parameters = new Bundle();
	        parameters.putString("currency", currency);
	        parameters.putString("amount", amount);
	        double valueToSum = Double.parseDouble(amount);
	        
	        logger.debug("trackEvent: %s, valueToSum: %s, parameters: %s", newEventName, valueToSum, parameters);
	        eventsLogger.logEvent(newEventName, valueToSum, parameters);
        }
	}

	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}
}
