/*
 * Maps game-side event keys to Firebase Analytics event names and sends the mapped events.
 * initAdSDK must run first: it gets the FirebaseAnalytics instance from the activity and fills
 * eventMap. Until then, trackEvent returns without sending anything. trackEvent builds a key from
 * the bean's event name plus any tag, sends only keys found in the map, and logs a warning for any
 * other key.
 */
package com.jaltevia.ad.imply;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltevia.ad.core.BaseClass;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.util.HashMap;

public class KarmaFirebaseAnalytics extends BaseClass {

	private final ILogger logger = LogFactory.getLogger();
	private FirebaseAnalytics mFirebaseAnalytics = null;
	/**
	 * Lookup from an incoming key (the event name, with the tag appended if there is one) to a
	 * Firebase event name. It is filled once, in initAdSDK.
	 */
	private final HashMap<String, String> eventMap = new HashMap<String, String>();

	@Override
	public void initApplication(Context context) {
	}

	@Override
	public void initAdSDK(Activity activity) {
		logger.debug("start init");
		// The null check means setup runs only once. Later calls keep the first instance and the
		// first map, and only log the map.
		if (null == mFirebaseAnalytics) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
			eventMap.clear();
			/**
			 * Adjust
			 */
			// 记录成功完成加载
			eventMap.put("AdjustLoadOver", "Karma_Load_Finish");
			// 玩家完成新手引导事件
			eventMap.put("AdjustFinishNewUserGuide", "Karma_Finish_Tutorial");
			// 玩家完成角色创建事件
			eventMap.put("AdjustCreateRole", "Karma_Create_Role");
			// 玩家加入联盟
			eventMap.put("AdjustJoinGroup", "Karma_Join_Alliance");
			// 玩家尝试发起支付事件
			eventMap.put("AdjustStartPay", "Karma_Start_Pay");
			// A level key is the event name with the level number as its tag. Only levels 2 and 5
			// to 10 have entries, so other level numbers reach the warning branch in trackEvent.
			eventMap.put("AdjustLevelList2", "Karma_Finish_Level_2");
			eventMap.put("AdjustLevelList5", "Karma_Finish_Level_5");
			eventMap.put("AdjustLevelList6", "Karma_Finish_Level_6");
			eventMap.put("AdjustLevelList7", "Karma_Finish_Level_7");
			eventMap.put("AdjustLevelList8", "Karma_Finish_Level_8");
			eventMap.put("AdjustLevelList9", "Karma_Finish_Level_9");
			eventMap.put("AdjustLevelList10", "Karma_Finish_Level_10");

			// 注册
			eventMap.put("regist", "Karma_Regist");
			// 次登
			eventMap.put("nextday_login", "Karma_NextDay_Login");
			// 充值一次
			eventMap.put("first_pay", "Karma_First_Pay");
		}
		logger.debug("eventMap = " + eventMap);
	}

	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
	}

	@Override
	public void trackEvent(EventBean bean) {
		// Events that arrive before initAdSDK are dropped without a warning.
		if (null == mFirebaseAnalytics) {
			return;
		}
		String eventName = bean.getEventName();
		String tag = bean.getTag();
		// Example: the name AdjustLevelList with tag 5 gives the key AdjustLevelList5, which maps
		// to Karma_Finish_Level_5. A null or empty tag leaves the name unchanged.
		if (null != tag && !TextUtils.isEmpty(tag)) {
			eventName += tag;
		}
		String realEvent = eventMap.get(eventName);
		if (null != realEvent) {
			logger.debug("trackEvent: " + realEvent);
			// The event is sent with null parameters, so only its name reaches Firebase.
			mFirebaseAnalytics.logEvent(realEvent, null);
		} else {
			logger.warn("not exist event: " + eventName);
		}
	}

}
