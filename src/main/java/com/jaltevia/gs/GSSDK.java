/*
 * Static facade that turns game lifecycle and gameplay calls into event beans and hands them to
 * one GSDistribute instance. Most calls first write into the shared static mGsBean, then copy it
 * into a fresh base bean. createCommonInfo and createDefineData build JSON from that copy,
 * remember the last non-null values in the old* fields, and clear one-shot fields on mGsBean. The
 * result is copied into another fresh bean and forwarded. initSDK must run first, because it
 * creates mGsBean and sets initResult, which most methods check. Play time builds up in gameLength
 * between onResume and onPause, exit or logout.
 */
package com.jaltevia.gs;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltevia.ad.core.ADSDK;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.JsonUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Params;
import com.jaltevia.gs.bean.GSBaseAttrBean;
import com.jaltevia.gs.bean.GSBean;
import com.jaltevia.gs.bean.GSBusinessAttrBean;
import com.jaltevia.gs.bean.GSCommonInfoBean;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.util.Map;

public class GSSDK {
	private static final ILogger logger = LogFactory.getLogger();
	/**
	 * Start of the current play span, from GameHelp.getTenTime. onResume stamps it, and onPause,
	 * exit and logout move it forward after measuring.
	 */
	public static long countBeginTime = 0;
	/**
	 * Running total of span lengths; nothing shown resets it, so each reported num is cumulative.
	 * Example: begin 100, onPause at 160 adds 60; onResume at 200, exit at 230 adds 30, so num is
	 * "90".
	 */
	public static long gameLength = 0;
	public static String appId;
	public static String channelId;
	/**
	 * Receiver of every built bean; each public event method calls the matching method on it.
	 */
	private static final GSDistribute distribute = new GSDistribute();
	/**
	 * Last bean given to sendGameEvent after the init check passed; null until then.
	 */
	private static UploadDataBean mCachedUploadBean = null;

	public static UploadDataBean getCachedUploadBean() {
		return mCachedUploadBean;
	}

	/**
	 * Makes the first onResume only stamp the start time without sending an event.
	 */
	public static boolean firstActive = true;
	/**
	 * Set by exit so later onPause calls skip measuring and sending; nothing shown sets it back.
	 */
	public static boolean hasCallExit = false;
	/**
	 * Becomes true only when initSDK creates mGsBean; the guarded methods return early while it is
	 * false.
	 */
	public static boolean initResult = false;
	/**
	 * Shared mutable state for all events; null before initSDK, and the builders below write to
	 * it, so they need initSDK to have run.
	 */
	public static GSBean mGsBean = null;
	/**
	 * The old* fields are sticky values: a call that supplies a non-null value replaces them, and
	 * a call that doesn't reuses them. oldCastleLevel starts at "-1" and oldHumanId at "".
	 */
	public static JsonObject oldAdDeviceIdList = null;
	public static String oldUserSouce = null;
	public static String oldCastleLevel = "-1";
	public static String oldHumanId = "";
	public static JsonArray oldAbTest = null;
	public static String threeSevenGpid = null;

	// //////////////////// private methods///////////////////////////
	private static synchronized JsonObject createCommonInfo(Context context,
			GSBean finalBean) {
		// Builds the common-info JSON from the finalBean snapshot. Castle level, human id and AB
		// test each follow one rule: a non-null value replaces the remembered one, and infoBean
		// always gets the remembered value. Example: loginGame passes castle level "5", so
		// oldCastleLevel becomes "5"; a later pay with a null castle level still reports "5". On
		// any exception it returns null, and callers then store null as the common info.
		try {

			GSCommonInfoBean infoBean = new GSCommonInfoBean(
					context);

			if (finalBean.getCastleLevel() != null) {
				oldCastleLevel = finalBean.getCastleLevel();
			}
			infoBean.setCastleLevel(oldCastleLevel);

			if (finalBean.getHumanId() != null) {
				oldHumanId = finalBean.getHumanId();
			}
			infoBean.setHumanId(oldHumanId);

			// Game version comes from KarmaSDK, which loginGame updates, not from the bean.
			infoBean.setGameVer(KarmaSDK.getInstance().getGameVersion());

			if (finalBean.getAbTest() != null) {
				oldAbTest = finalBean.getAbTest();
			}
			infoBean.setAbTest(oldAbTest);

			// reset
			mGsBean.setCastleLevel(null);
			mGsBean.setHumanId(null);
			mGsBean.setGameVersion(null);
			mGsBean.setAbTest(null);

			// The Gson round trip turns the bean's serialized fields into a JsonObject tree that
			// can be stored in the event bean.
			String json = new Gson().toJson(infoBean);
			return new Gson().fromJson(json, JsonObject.class);
		} catch (Exception e) {
			logger.error("occur exception: %s", e);
			return null;
		}
	}

	private static synchronized JsonObject createDefineData(Context context,
			GSBean finalBean, boolean isShouldUploadEventRandNum) {
		// Builds the source JSON. retObj is returned even when an exception interrupts it, so the
		// result may be only partly filled.
		JsonObject retObj = new JsonObject();
		try {
			GSBaseAttrBean baseAttrBean = new GSBaseAttrBean(context);
			// Ad device ids and user source follow the same sticky rule as in createCommonInfo,
			// through oldAdDeviceIdList and oldUserSouce.
			JsonObject adDeviceId = finalBean.getAdDeviceId();
			if (adDeviceId != null) {
				oldAdDeviceIdList = adDeviceId;
				baseAttrBean.setAdDeviceId(adDeviceId);
			} else {
				baseAttrBean.setAdDeviceId(oldAdDeviceIdList);
			}

			baseAttrBean.setGameVersion(KarmaSDK.getInstance().getGameVersion());
			String userSource = finalBean.getUserSourceAttr();

			if (userSource != null) {
				oldUserSouce = userSource;
				baseAttrBean.setUserSourceAttr(userSource);
			} else {
				baseAttrBean.setUserSourceAttr(oldUserSouce);
			}
			// The base attributes are nested under one key, and the business attributes under
			// another below.
			retObj.add(Params.CONSTVALUE[216],
					new Gson().fromJson(new Gson().toJson(baseAttrBean),
							JsonObject.class));

			// Only loginGame, createRole, sceneComplete and userDefinedEvent pass false. They are
			// the only callers that get the business attributes and the user-defined event id.
			if (!isShouldUploadEventRandNum) {
				String eventRand = finalBean.getUserDefinedEventId();
				// An empty id is left out. sceneComplete sets "" so that no id is written.
				if (eventRand != null && !TextUtils.isEmpty(eventRand)) {
					retObj.addProperty(Params.CONSTVALUE[201],
							finalBean.getUserDefinedEventId());
				}

				GSBusinessAttrBean businessAttrBean = new GSBusinessAttrBean();
				businessAttrBean.setAction(finalBean.getEventAction());
				businessAttrBean.setItemId(finalBean.getEventItemId());
				businessAttrBean.setItemAttr(finalBean.getEventItemAttr());
				businessAttrBean.setEventType(finalBean.getEventType());
				businessAttrBean.setEventDesc(finalBean.getEventDesc());
				businessAttrBean.setPayChannel(finalBean.getEventPayChannel());
				retObj.add(
						Params.CONSTVALUE[217],
						new Gson().fromJson(
								new Gson().toJson(businessAttrBean),
								JsonObject.class));
			}

			// clear
			mGsBean.setEventItemId(null);
			// This clearing runs whatever the flag is. Event fields set on mGsBean before a call
			// that passes true are dropped without being sent. User source and ad device ids live
			// on in the old* fields.
			mGsBean.setUserDefinedEventId(null);
			mGsBean.setEventAction(null);
			mGsBean.setEventItemAttr(null);
			mGsBean.setEventType(null);
			mGsBean.setEventDesc(null);
			mGsBean.setGameVersion(null);
			mGsBean.setUserSourceAttr(null);
			mGsBean.setAdDeviceId(null);

		} catch (Exception e) {
			logger.error("occur exception: %s", e);
		}

		return retObj;
	}

	// //////////////////// public methods//////////////////////
	public static synchronized void setUserSourceAttr(String attr) {
		// The value waits on mGsBean until the next createDefineData records it in oldUserSouce
		// and clears it.
		logger.debug("attr = " + attr);
		mGsBean.setUserSourceAttr(attr);
	}

	/**
	 * Merges only the first entry of pJsonObject into the pending ad device map. Example:
	 * {"a":1,"b":2} adds just "a". Repeated calls add more entries until the next createDefineData
	 * clears them. An empty object makes iterator().next() throw; the exception is caught and
	 * logged, and the bean is left unchanged.
	 */
	public static synchronized void setAdDeviceIdList(JsonObject pJsonObject) {
		JsonObject adDeviceIdList = mGsBean.getAdDeviceId();
		try {
			if (adDeviceIdList == null) {
				adDeviceIdList = new JsonObject();
			}

			if (pJsonObject != null) {
				Map.Entry<String, JsonElement> next = pJsonObject.entrySet()
						.iterator().next();
				if (next != null) {
					adDeviceIdList.add(next.getKey(), next.getValue());
				}
			}
			mGsBean.setAdDeviceId(adDeviceIdList);
		} catch (Exception e) {
			logger.error("occur exception: %s", e);
		}
	}

	public static synchronized void loginGame(String accountId,
			String serverId, String vip, String level, String role,
			String roleName, String gameVer, Context context, String castleLevel) {

		// Skipped until initSDK has succeeded, and also when KarmaSDK reports the new GS mode.
		if (!initResult || KarmaSDK.getInstance().isNewGS()) {
			logger.warn("gs sdk has not init or current is new gs sdk");
			return;
		}
		logger.debug("roleId: %s, userId: %s, roleName: %s, gameVersion: %s",
				role, accountId, roleName, gameVer);
		// make base data
		GSBean gsBean = GSBean.getBaseBean(context);
		// set value
		mGsBean.setAccountId(accountId);
		mGsBean.setServerId(serverId);
		mGsBean.setVip(vip);
		mGsBean.setLevel(level);
		mGsBean.setRole(roleName);
		mGsBean.setGameVersion(gameVer);
		// Pushing the version into KarmaSDK lets both builders, and every later event, read it
		// from there.
		KarmaSDK.getInstance().setGameVersion(gameVer);
		mGsBean.setCastleLevel(castleLevel);
		// The role id goes into human id and event item id, while roleName fills the role field.
		mGsBean.setHumanId(role);
		mGsBean.setEventItemId(role);
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		// The snapshot is taken before building, because the builders clear fields on mGsBean
		// while they read from finalBean.
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		// The false flag adds business attributes whose item id is the role id.
		mGsBean.setSource(createDefineData(context, finalBean, false));
		// clear
		mGsBean.setTransId("");
		// These resets happen after building but before the copy into gsBean, so the sent bean has
		// an empty transaction, default num and empty goods name.
		mGsBean.setNum(Params.CONSTVALUE[75]);
		mGsBean.setGoodsName("");
		// pass to distribute data
		GSBean.copyValue(mGsBean, gsBean);
		// A fresh copy is sent, so later changes to mGsBean do not reach the distributed bean.
		distribute.loginGame(context, gsBean);
	}

	public static synchronized void pay(String outTransId, String num,
			String level, String goodsName, Context context, String castleLevel) {

		// Same guard as loginGame.
		if (!initResult || KarmaSDK.getInstance().isNewGS()) {
			logger.warn("gs sdk has not init or current is new gs sdk");
			return;
		}
		// make base data
		GSBean gsBean = GSBean.getBaseBean(context);
		// set value
		mGsBean.setTransId(outTransId);
		mGsBean.setNum(num);
		mGsBean.setLevel(level);
		// Transaction id, num and goods name stay on mGsBean after the send. They persist until a
		// later method resets them.
		mGsBean.setGoodsName(goodsName);
		mGsBean.setCastleLevel(castleLevel);
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		// The true flag leaves the business attributes out of pay events.
		mGsBean.setSource(createDefineData(context, finalBean, true));
		// pass to distribute data
		GSBean.copyValue(mGsBean, gsBean);
		// The sent bean carries the transaction id and goods name set above.
		distribute.pay(context, gsBean);
	}

	/**
	 * Sends a level-up event, skipped before init or in new GS mode.
	 */
	public static synchronized void levelUp(String level, Context context, String castleLevel) {

		if (!initResult || KarmaSDK.getInstance().isNewGS()) {
			logger.warn("gs sdk has not init or current is new gs sdk");
			return;
		}
		// make base data
		GSBean gsBean = GSBean.getBaseBean(context);
		// set value
		mGsBean.setLevel(level);
		// num carries the new level, so the distributed bean has the level in both fields.
		mGsBean.setNum(level);
		mGsBean.setCastleLevel(castleLevel);
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, true));
		// clear
		mGsBean.setTransId("");
		// Clearing happens after building and before the copy, so the sent bean has no leftover
		// transaction or goods name.
		mGsBean.setGoodsName("");
		// pass to distribute data
		GSBean.copyValue(mGsBean, gsBean);
		distribute.levelUp(context, gsBean);
	}

	public static synchronized void createRole(String roleId, String roleName,
			String accountId, String serverId, Context context) {

		if (!initResult || KarmaSDK.getInstance().isNewGS()) {
			logger.warn("gs sdk has not init or current is new gs sdk");
			return;
		}
		logger.debug("roleId: %s, userId: %s, roleName: %s", roleId, accountId,
				roleName);
		// make base data
		GSBean gsBean = GSBean.getBaseBean(context);
		// set value
		mGsBean.setRole(roleName);
		mGsBean.setAccountId(accountId);
		mGsBean.setServerId(serverId);
		// The castle level is forced to a fixed constant whatever the remembered value.
		// createCommonInfo then also stores it in oldCastleLevel.
		mGsBean.setCastleLevel(Params.CONSTVALUE[76]);// castle level default
														// value for
														// createRole
		mGsBean.setHumanId(roleId);
		mGsBean.setEventItemId(roleId);
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, false));
		// Level and vip are set after the builders have run but before the copy into gsBean. So
		// the sent bean and later events carry these defaults.
		mGsBean.setLevel(Params.CONSTVALUE[76]);
		mGsBean.setVip(Params.CONSTVALUE[75]);

		// clear others
		// reset to default val
		mGsBean.setTransId("");
		mGsBean.setNum(Params.CONSTVALUE[75]);
		mGsBean.setGoodsName("");
		// pass to distribute data
		GSBean.copyValue(mGsBean, gsBean);

		// The bean passed on is a copy, as in the other gameplay events.
		distribute.createRole(context, gsBean);
	}

	public static synchronized void exit(Context context) {
		if (!initResult) {
			logger.warn("gs sdk has not init");
			return;
		}
		// make base data
		GSBean gsBean = GSBean.getBaseBean(context);
		// time diff
		long currentTime = GameHelp.getTenTime();
		// Length of the span since the last stamp, added to the cumulative total.
		long timeCount = (currentTime - countBeginTime);
		gameLength += timeCount;
		logger.debug("game duration: %s - %s = %s", currentTime,
				countBeginTime, gameLength);
		// Moving the start forward stops the next measurement from counting the same interval
		// twice.
		countBeginTime = currentTime;
		// set value
		mGsBean.setNum(String.valueOf(gameLength));
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, true));
		// clear
		mGsBean.setTransId("");
		mGsBean.setGoodsName("");
		// pass to distribute data
		GSBean.copyValue(mGsBean, gsBean);
		distribute.exit(context, gsBean);
		// Set after sending, so later onPause calls do nothing.
		hasCallExit = true;
	}

	public static synchronized void initSDK(Context context) {
		logger.debug("start init");
		// make base data
		GSBean gsBean = GSBean.getBaseBean(context);
		// set value
		if (mGsBean == null) {
			// Only the first call creates mGsBean and flips initResult. Later calls reuse it but
			// still build data and send another init event.
			mGsBean = GSBean.getBaseBean(context);
			initResult = true;
		}
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, true));
		// pass to distribute data
		GSBean.copyValue(mGsBean, gsBean);
		// initSDK has no guard of its own, so each call reaches the distributor.
		distribute.GsInit(context, gsBean);
	}

	public static synchronized void logout(Context context) {
		if (!initResult) {
			logger.warn("gs sdk has not init");
			return;
		}
		// make base data
		GSBean gsBean = GSBean.getBaseBean(context);
		// time diff
		long currentTime = GameHelp.getTenTime();
		// Same timing step as exit, but logout leaves hasCallExit alone, so onPause keeps working.
		long timeCount = (currentTime - countBeginTime);
		gameLength += timeCount;
		logger.debug("game duration: %s - %s = %s", currentTime,
				countBeginTime, gameLength);
		countBeginTime = currentTime;
		// set value
		mGsBean.setNum(String.valueOf(gameLength));
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, true));
		// clear
		mGsBean.setTransId("");
		mGsBean.setGoodsName("");
		// pass to distribute data
		GSBean.copyValue(mGsBean, gsBean);
		distribute.logout(context, gsBean);
	}

	public static synchronized void moneyChange(String money, String extra,
			String reason, Context context) {
		if (!initResult) {
			logger.warn("gs sdk has not init");
			return;
		}
		// make base data
		GSBean gsBean = GSBean.getBaseBean(context);
		// set value
		mGsBean.setNum(money);
		// The generic fields are reused: num holds the amount, level holds the extra value, goods
		// name holds the reason.
		mGsBean.setLevel(extra);
		mGsBean.setGoodsName(reason);
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, true));
		// clear
		mGsBean.setTransId("");
		// pass to distribute data
		GSBean.copyValue(mGsBean, gsBean);
		// The goods name (the reason) is not cleared, so it stays on mGsBean after this event.
		distribute.moneyChange(context, gsBean);
	}

	public static synchronized void onActivityResult(int requestCode,
			int resultCode, Intent data, Context context) {
		if (!initResult) {
			logger.warn("gs sdk has not init");
			return;
		}
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, true));
		// clear
		mGsBean.setTransId("");
		mGsBean.setGoodsName("");
		// mGsBean itself is passed, not a copy, so the distributor sees later changes to the
		// shared bean.
		distribute.onActivityResult(context, resultCode, data, mGsBean);
	}

	public static synchronized void onCreate(Context context) {
		if (!initResult) {
			logger.warn("gs sdk has not init");
			return;
		}
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, true));
		// clear
		mGsBean.setTransId("");
		mGsBean.setGoodsName("");
		// Like the other lifecycle callbacks, this passes the shared bean directly.
		distribute.onCreate(context, mGsBean);
	}

	public static synchronized void onDestroy(Context context) {
		if (!initResult) {
			logger.warn("gs sdk has not init");
			return;
		}
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, true));
		// clear
		mGsBean.setTransId("");
		mGsBean.setGoodsName("");
		// mGsBean is handed over directly, not as a copy.
		distribute.onDestroy(context, mGsBean);
	}

	public static synchronized void onNewIntent(Intent intent, Context context) {
		if (!initResult) {
			logger.warn("gs sdk has not init");
			return;
		}
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, true));
		// clear
		mGsBean.setTransId("");
		mGsBean.setGoodsName("");
		// Hands the shared bean to the distributor after refreshing its common info and source.
		distribute.onNewIntent(context, mGsBean);
	}

	public static synchronized void onPause(Context context) {
		if (!initResult) {
			logger.warn("gs sdk has not init");
			return;
		}
		// After exit, pausing no longer measures or sends anything.
		if (hasCallExit) {
			logger.warn("already exit");
			return;
		}
		// time diff
		long currentTime = GameHelp.getTenTime();
		// Measures the span ending at this pause; onResume starts the next one.
		long timeCount = (currentTime - countBeginTime);
		gameLength += timeCount;
		logger.debug("game duration: %s - %s = %s", currentTime,
				countBeginTime, gameLength);
		countBeginTime = currentTime;
		// set value
		mGsBean.setNum(String.valueOf(gameLength));
		// clear hasn't reset variable
		mGsBean.setTransId("");
		// Cleared before the snapshot, unlike the event methods, so the pause bean never carries
		// stale pay data.
		mGsBean.setGoodsName("");
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, true));
		// pass to distribute data
		distribute.onPause(context, mGsBean);
	}

	public static synchronized void onRestart(Context context) {
		if (!initResult) {
			logger.warn("gs sdk has not init");
			return;
		}
		// clear hasn't reset variable
		mGsBean.setTransId("");
		// Cleared before building, so the restart bean starts with an empty transaction and goods
		// name.
		mGsBean.setGoodsName("");
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, true));
		// pass to distribute data
		distribute.onRestart(context, mGsBean);
	}

	public static synchronized void onResume(Context context) {
		// The stamp is taken before any check, so it also runs on the first call and before init.
		countBeginTime = GameHelp.getTenTime();
		// The first resume counts as the start of play and sends nothing.
		if (firstActive) {
			logger.debug("first active");
			firstActive = false;
			return;
		} else {
			if (!initResult) {
				logger.warn("gs sdk has not init");
				return;
			}
			logger.debug("not first time active");

			// clear hasn't reset variable
			mGsBean.setTransId("");
			mGsBean.setGoodsName("");
			// Resetting num keeps the time total set by onPause out of the resume event.
			mGsBean.setNum(Params.CONSTVALUE[75]);
			// fill data
			GSBean finalBean = GSBean.getBaseBean(context);
			GSBean.copyValue(mGsBean, finalBean);
			mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
			mGsBean.setSource(createDefineData(context, finalBean, true));
			// pass to distribute data
			distribute.onResume(context, mGsBean);
		}
	}

	public static synchronized void onStart(Context context) {
		if (!initResult) {
			logger.warn("gs sdk has not init");
			return;
		}
		// clear hasn't reset variable
		mGsBean.setTransId("");
		// Cleared before the snapshot, so the start bean carries no leftover pay data.
		mGsBean.setGoodsName("");
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, true));
		// pass to distribute data
		distribute.onStart(context, mGsBean);
	}

	public static synchronized void onStop(Context context) {
		if (!initResult) {
			logger.warn("gs sdk has not init");
			return;
		}
		// clear hasn't reset variable
		mGsBean.setTransId("");
		// Clears leftover pay data, then builds and passes the shared bean.
		mGsBean.setGoodsName("");
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, true));
		// pass to distribute data
		distribute.onStop(context, mGsBean);
	}

	public static synchronized void registAccount(String accountId,
			Context context) {
		if (!initResult) {
			logger.warn("gs sdk has not init");
			return;
		}
		// make base data
		GSBean gsBean = GSBean.getBaseBean(context);
		// set value
		mGsBean.setAccountId(accountId);

		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, true));
		// clear
		mGsBean.setServerId("");
		mGsBean.setVip("");
		mGsBean.setLevel("");
		mGsBean.setRole("");
		mGsBean.setTransId("");
		mGsBean.setNum(Params.CONSTVALUE[75]);
		mGsBean.setGoodsName("");
		// pass to distribute data
		GSBean.copyValue(mGsBean, gsBean);
		distribute.registAccount(context, gsBean);
	}

	public static synchronized void sceneComplete(String sceneName,
			Context context) {

		if (!initResult) {
			logger.warn("gs sdk has not init");
			return;
		}
		logger.debug("task name: %s", sceneName);
		// make base data
		GSBean gsBean = GSBean.getBaseBean(context);
		// set value
		mGsBean.setUserDefinedEventId("");

		// The empty user-defined id keeps any earlier id out of the output. The scene name becomes
		// the item id, with a fixed action constant.
		mGsBean.setEventItemId(sceneName);
		mGsBean.setEventAction(Params.CONSTVALUE[218]);

		// Clears item attributes so an earlier event's attributes are not reported with this
		// scene.
		mGsBean.setEventItemAttr(null);
		// fill data
		GSBean finalBean = GSBean.getBaseBean(context);
		GSBean.copyValue(mGsBean, finalBean);
		mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
		mGsBean.setSource(createDefineData(context, finalBean, false));
		// clear
		mGsBean.setTransId("");
		mGsBean.setNum(Params.CONSTVALUE[75]);
		mGsBean.setGoodsName("");
		// pass to distribute data
		GSBean.copyValue(mGsBean, gsBean);
		distribute.sceneComplete(context, gsBean);
	}

	public static synchronized void userDefinedEvent(DataBean dataBean,
			Context context) {
		try {
			// Unlike the other methods, this checks new GS mode before init.
			if (KarmaSDK.getInstance().isNewGS()) {
				logger.info("current is new gs sdk, no need to call this method");
				return;
			}

			// convert adjust event id
			String eventId = dataBean.getUserDefinedEventId();
			// Matching event ids also trigger tracking through ADSDK. This runs before the init
			// check, so it works even before initSDK. A null event id throws here; the outer catch
			// logs it.
			if (eventId.equals(Params.CONSTVALUE[220])) {
				EventBean eventBean = new EventBean(
						"AdjustLoadOver", "");
				ADSDK.getInstance().trackEvent(eventBean);
			} else if (eventId.equals("join_allaince")) {
				EventBean eventBean = new EventBean(
						"AdjustJoinGroup", "");
				ADSDK.getInstance().trackEvent(eventBean);
			} else if (eventId.equals("game_scene_success")) {
				EventBean eventBean = new EventBean(
						"AdjustLoadOver", "");
				ADSDK.getInstance().trackEvent(eventBean);
			}

			if (!initResult) {
				logger.warn("gs sdk has not init");
				return;
			}
			logger.debug("event id: %s", dataBean.getUserDefinedEventId());
			// make base data
			GSBean gsBean = GSBean.getBaseBean(context);
			// set value
			mGsBean.setUserDefinedEventId(eventId);
			mGsBean.setEventItemId(dataBean.getEventItemId());
			mGsBean.setEventAction(dataBean.getEventAction());
			try {
				// Item attributes arrive as a JSON string. If parsing fails, the text is kept
				// under an "exception" key after JsonUtil.deleteJsonFuhao.
				mGsBean.setEventItemAttr(new Gson().fromJson(
						dataBean.getEventItemAttr(), JsonObject.class));
			} catch (Exception e) {
				JsonObject emptyElement = new JsonObject();
				emptyElement.addProperty("exception", JsonUtil.deleteJsonFuhao(dataBean.getEventItemAttr()));
				mGsBean.setEventItemAttr(emptyElement);
			}
			mGsBean.setEventPayChannel(dataBean.getPayChannel());
			mGsBean.setEventType(dataBean.getEventType());
			mGsBean.setEventDesc(dataBean.getEventDesc());
			// fill data
			GSBean finalBean = GSBean.getBaseBean(context);
			GSBean.copyValue(mGsBean, finalBean);
			mGsBean.setCommonInfo(createCommonInfo(context, finalBean));
			// The false flag adds business attributes built from the fields set above, plus the
			// non-empty event id.
			mGsBean.setSource(createDefineData(context, finalBean, false));
			// clear
			mGsBean.setTransId("");
			mGsBean.setNum(Params.CONSTVALUE[75]);
			mGsBean.setGoodsName("");
			// pass to distribute data
			GSBean.copyValue(mGsBean, gsBean);
			distribute.userDefinedEvent(context, gsBean);
		} catch (Exception e) {
			logger.error("occur exception: %s", e);
		}
	}

	public static synchronized void setABTest(String ABTest, Context context) {
		try {
			// Replaces the remembered AB test list read by later common-info builds. Invalid JSON
			// is logged and the earlier list stays.
			oldAbTest = new Gson().fromJson(ABTest, JsonArray.class);
		} catch (Exception e) {
			logger.error("occur exception: %s", e);
		}
	}

	public static synchronized void setCastleLevel(String castleLevel) {
		// Written straight to the sticky value; the next non-null castle level passed to an event
		// overwrites it.
		oldCastleLevel = castleLevel;
	}

	public static synchronized void sendGameEvent(Context context,
			UploadDataBean uploadBean) {

		// Logged before the init check, so it appears even when the event is dropped.
		logger.debug("bean data: %s", new Gson().toJson(uploadBean));

		if (!initResult)
			return;
		// Cached only once init has passed; getCachedUploadBean returns this last value.
		mCachedUploadBean = uploadBean;

		String eventId = uploadBean.getEventId();

		// Same event-id mapping as userDefinedEvent. This method has no catch, so a null id throws
		// to the caller.
		if (eventId.equals(Params.CONSTVALUE[220])) {
			EventBean eventBean = new EventBean(
					"AdjustLoadOver", "");
			ADSDK.getInstance().trackEvent(eventBean);
		} else if (eventId.equals("join_allaince")) {
			EventBean eventBean = new EventBean(
					"AdjustJoinGroup", "");
			ADSDK.getInstance().trackEvent(eventBean);
		} else if (eventId.equals("game_scene_success")) {
			EventBean eventBean = new EventBean(
					"AdjustLoadOver", "");
			ADSDK.getInstance().trackEvent(eventBean);
		}

		distribute.sendGameEvent(context, uploadBean);
	}

	public static synchronized void uploadMarketEvent(String eventName,
			String tag) {
		EventBean eventBean = new EventBean(eventName, tag);
		// The tag is kept only for these two event names and set to null for the rest. No init
		// check applies here.
		if (!"AdjustLevelList".equals(eventName) && !"AdjustActOverList".equals(eventName)) {
			eventBean.setTag(null);
		}
		ADSDK.getInstance().trackEvent(eventBean);
	}

	public static void setThreeSevenGPID(String gpid) {
		// Only stored here, and without the class lock that the other setters take.
		threeSevenGpid = gpid;
	}

	public static synchronized void sendSdkInnerEvent(Context context,
			UploadDataBean bean) {

		logger.debug("bean data: %s", new Gson().toJson(bean));

		if (!initResult)
			return;

		// Forwarded as is, with no caching or event-id mapping, unlike sendGameEvent.
		distribute.sendSdkInnerEvent(context, bean);
	}

	/**
	 * Only the static API is meant to be used, so no instances are made.
	 */
	private GSSDK() {
	}
}
