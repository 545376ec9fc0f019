/*
 * Holds one analytics event record as string and JSON fields, combining device details read once
 * at construction with per-event business values set afterward. Instances come only from the
 * static factories: getBaseBean builds an empty bean for a context, getGSBean fills one from the
 * current row of a database cursor, and copyValue moves business fields from one bean to another.
 * On the cursor path, any recorded failure reason is merged into the stored source JSON text
 * before it is parsed. JSON members are shared by reference between beans that copy them.
 */
package com.jaltevia.gs.bean;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.Params;
import com.jaltevia.log.LogFactory;

public class GSBean{
	
	private String eventId;
	private String eventTime;
	private String itemId;
	private String action;
	private String defineEventId;
	private String eventType;
	private String eventDesc;
	private String payChannel;
	private String castleLevel;
	private String humanId;
	private String gameVer;
	private String appId;
	private String accountId;
	private String channelId;
	/**
	 * Filled at construction from GameHelp.getDeviceCode(). copyValue does not carry it over, so
	 * each bean keeps its own value unless setDeviceId is called.
	 */
	private String deviceId = GameHelp.getDeviceCode();
	private String model ;
	private String serverId;
	
	private String role;
	private String level;
	private String vip;
	private String transId;
	/**
	 * getGSBean builds this from the stored source text, after any failure reason has been merged
	 * into that text.
	 */
	private JsonObject source;
	private String num;
	private String goodsName;

	
	
	private JsonObject adDevId;/** 广告设备ID **/
	private JsonObject itemAttr; /** 物品属性 **/
	private String userSource;
	private JsonObject commonInfo; /*公共信息*/
	private JsonArray abTest; /* abTest */
	
	
	/*******  设备信息  ********/
	private String thirteenTime;
	private String resolution;
	private String network;
	private String os ;
	private String provider;
	private String region; /*国家*/
	

	
	/**
	 * Copies identity and business fields from srcBean into destBean. destBean keeps its own
	 * device fields, eventId, eventTime, thirteenTime, deviceId and abTest. The JsonObject values
	 * (source, adDevId, itemAttr and commonInfo) are assigned by reference, so later changes to
	 * them show in both beans. Neither bean may be null.
	 */
	public static void copyValue(GSBean srcBean,GSBean destBean){
		destBean.setAppId(srcBean.getAppId());
		destBean.setChannelId(srcBean.getChannelId());
		destBean.setAccountId(srcBean.getAccountId());
		destBean.setServerId(srcBean.getServerId());
		destBean.setRole(srcBean.getRole());
		destBean.setLevel(srcBean.getLevel());
		destBean.setVip(srcBean.getVip());
		destBean.setTransId(srcBean.getTransId());
		destBean.setSource(srcBean.getSource());
		destBean.setNum(srcBean.getNum());
		destBean.setGoodsName(srcBean.getGoodsName());
		
		destBean.setEventPayChannel(srcBean.getEventPayChannel());
		// Only gameVer, userSource, defineEventId, eventType, eventDesc, itemId and action pass
		// through GameUtils.checkStrForJson. The ids, role, level, vip, transId, num, goodsName,
		// payChannel, castleLevel and humanId are copied unchanged.
		destBean.setGameVersion(GameUtils.checkStrForJson(srcBean.getGameVersion()));
		destBean.setUserSourceAttr(GameUtils.checkStrForJson(srcBean.getUserSourceAttr()));
		destBean.setAdDeviceId(srcBean.getAdDeviceId());
		destBean.setUserDefinedEventId(GameUtils.checkStrForJson(srcBean.getUserDefinedEventId()));
		
		destBean.setEventType(GameUtils.checkStrForJson(srcBean.getEventType()));
		destBean.setEventDesc(GameUtils.checkStrForJson(srcBean.getEventDesc()));
		destBean.setEventItemId(GameUtils.checkStrForJson(srcBean.getEventItemId()));

		destBean.setEventItemAttr(srcBean.getEventItemAttr());
		destBean.setEventAction(GameUtils.checkStrForJson(srcBean.getEventAction()));
		destBean.setCommonInfo(srcBean.getCommonInfo());
		
		destBean.setCastleLevel(srcBean.getCastleLevel());
		destBean.setHumanId(srcBean.getHumanId());

	}
	
	/**
	 * Every bean starts here, so its device fields reflect the given context at creation time. The
	 * context must be an Activity, as the constructor requires.
	 */
	public static GSBean getBaseBean(Context context){
		return new GSBean(context);
	}
	
	/**
	 * Builds a bean from the cursor's current row. The caller must already have positioned the
	 * cursor, since no move is made here. All columns are read before any setter runs, so if a
	 * read throws, the exception is logged and the bean returns with only its constructor-set
	 * device fields.
	 */
	public static GSBean getGSBean(Context context,Cursor cursor){
		GSBean bean = getBaseBean(context);
		try{
			
			String eventId = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[103]));
			
			String appId = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[31]));
			String accountId = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[116]));
			String channelId = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[36]));
			String serverId = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[55]));
			
			String role = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[117]));
			String level = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[118]));
			String vip = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[119]));
			String transId = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[62]));
			// A null or empty value falls back to the column under Params.CONSTVALUE[58], so a row
			// lacking this column can still yield a source.
			String sourceStr = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[234]));
			if(sourceStr == null || TextUtils.isEmpty(sourceStr)){
				LogFactory.getLogger().debug("getGSBean更新source字段适配，把源source字段拿过来");
				sourceStr = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[58]));
			}
			LogFactory.getLogger().debug("source: %s",sourceStr);
			
			// A non-empty reason is merged into source before parsing. Source must be a JSON
			// object whose Params.CONSTVALUE[216] member is another JSON object stored as a
			// string. The reason goes into that inner object's Params.CONSTVALUE[241] entry, and
			// the inner object is written back as a string.
			String reason = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[238]));
			// 失败原因如果不为空的话，把该reason拼接到source的baseAttr中
			if (reason != null && !TextUtils.isEmpty(reason)) {
				if (sourceStr != null) {
					// Any parse or shape error here, such as non-object JSON or a missing inner
					// member, is logged. sourceStr then keeps its unmerged text, so the row still
					// loads.
					try{
						JsonObject sourceObj = new JsonParser().parse(sourceStr).getAsJsonObject();
						String baseAttrStr = sourceObj.get(Params.CONSTVALUE[216]).getAsString();
						JsonObject baseAttr = new JsonParser().parse(baseAttrStr).getAsJsonObject();
						if (baseAttr == null) {
							LogFactory.getLogger().debug("把历史失败原因插入baseAttr为空");
						} else {
							LogFactory.getLogger().debug("把历史失败原因插入baseAttr不为空");
							JsonElement failReaonEle = baseAttr.get(Params.CONSTVALUE[241]);
							// If the entry is absent, it becomes the reason. Otherwise the reason
							// is appended with no separator unless the entry already contains it.
							// For example, an existing "A" with reason "B" gives "AB", and reading
							// the same row again with reason "B" leaves "AB" unchanged.
							if(failReaonEle == null){
								baseAttr.addProperty(Params.CONSTVALUE[241], reason);
								// addProperty replaces the existing member. The inner object is
								// stored back as a string so that it keeps the nested-string shape
								// it was read in.
								sourceObj.addProperty(Params.CONSTVALUE[216], baseAttr.toString());
								sourceStr = sourceObj.toString();
							}else{
								String failReaon = failReaonEle.getAsString();
								if(!failReaon.contains(reason)){
									String newReason = failReaon + reason;
									baseAttr.addProperty(Params.CONSTVALUE[241], newReason);
									sourceObj.addProperty(Params.CONSTVALUE[216], baseAttr.toString());
									sourceStr = sourceObj.toString();
								}
							}
						}
					}catch(Exception e){
						LogFactory.getLogger().error("occur exception: "+e);
					}
				}
			} else {
				LogFactory.getLogger().warn("失败原因为空");
			}
			
			String num = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[120]));
			String eventTime = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[121]));
			String thirteenTime = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[125]));
			String goodsName = cursor.getString(cursor.getColumnIndex(Params.CONSTVALUE[236]));
			
			bean.setAppId(appId);
			bean.setAccountId(accountId);
			bean.setChannelId(channelId);
			bean.setEventId(eventId);
			bean.setServerId(serverId);
			
			bean.setRole(role);
			bean.setLevel(level);
			bean.setVip(vip);
			bean.setTransId(transId);
			bean.setNum(num);
			bean.setEventTime(eventTime);
			bean.setThirteenTime(thirteenTime);
			bean.setGoodsName(goodsName);
			// Gson yields a null source when sourceStr is null. Malformed text throws here, but
			// because this is the last setter, every other field is already set when that happens.
			bean.setSource(new Gson().fromJson(sourceStr, JsonObject.class));
		}catch(Exception e){
			LogFactory.getLogger().error("occur exception: "+e);
		}
		
		return bean;
	}
	
	/**
	 * The context is cast to Activity for the resolution lookup, so any other Context throws
	 * ClassCastException. That exception is not caught inside getGSBean, so it escapes to the
	 * caller. os is the OS name and version joined with no separator.
	 */
	private GSBean(Context context) {
		this.model =  GameHelp.getModel(context);
		this.resolution = GameHelp.getResolution((Activity)context);
		this.os = GameHelp.getOs() + GameHelp.getOsVersion(context);
		this.network =GameHelp.getNetWork(context);
		this.provider = GameHelp.getOperatorName(context);
		this.region = GameHelp.getCountry();
		
	}

	public JsonObject getCommonInfo() {
		return commonInfo;
	}

	public void setCommonInfo(JsonObject commonInfo) {
		this.commonInfo = commonInfo;
	}

	public String getCastleLevel() {
		return castleLevel;
	}

	public void setCastleLevel(String castleLevel) {
		this.castleLevel = castleLevel;
	}

	public String getHumanId() {
		return humanId;
	}

	public void setHumanId(String humanId) {
		this.humanId = humanId;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getEventDesc() {
		return eventDesc;
	}

	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	public String getUserDefinedEventId() {
		return defineEventId;
	}

	public void setUserDefinedEventId(String defineEventId) {
		this.defineEventId = defineEventId;
	}

	public String getGameVersion() {
		return gameVer;
	}

	public void setGameVersion(String gameVersoin) {
		this.gameVer = gameVersoin;
	}

	public String getEventAction() {
		return action;
	}

	public void setEventAction(String action) {
		this.action = action;
	}

	public String getEventPayChannel() {
		return payChannel;
	}

	public void setEventPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public String getEventItemId() {
		return itemId;
	}

	public void setEventItemId(String eventItemId) {
		this.itemId = eventItemId;
	}

	public JsonObject getEventItemAttr() {
		return itemAttr;
	}

	public void setEventItemAttr(JsonObject eventItemAttr) {
		this.itemAttr = eventItemAttr;
	}

	public String getUserSourceAttr() {
		return userSource;
	}

	public void setUserSourceAttr(String userSourceAttr) {
		this.userSource = userSourceAttr;
	}

	public JsonObject getAdDeviceId() {
		return adDevId;
	}

	public void setAdDeviceId(JsonObject adDeviceId) {
		this.adDevId = adDeviceId;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getAppId() {
		return appId;
	}

	public JsonArray getAbTest() {
		return abTest;
	}

	public void setAbTest(JsonArray abTest) {
		this.abTest = abTest;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getEventId() {
		return eventId;
	}

	public String getEventTime() {
		return eventTime;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getLevel() {
		return level;
	}

	public String getModel() {
		return model;
	}

	public String getNetwork() {
		return network;
	}

	/**
	 * A null or empty num is replaced by the default Params.CONSTVALUE[75] and stored back, so
	 * this getter changes the bean. toString reads the field directly and shows the raw value
	 * until getNum has run once.
	 */
	public String getNum() {
		if (TextUtils.isEmpty(num)) {
			num = Params.CONSTVALUE[75];//没有num参数时使用默认值
		}
		return num;
	}

	public String getOs() {
		return os;
	}

	public String getProvider() {
		return provider;
	}

	public String getResolution() {
		return resolution;
	}

	public String getRole() {
		return role;
	}

	public String getServerId() {
		return serverId;
	}

	public JsonObject getSource() {
		return source;
	}

	public String getThirteenTime() {
		return thirteenTime;
	}

	public String getTransId() {
		return transId;
	}

	public String getVip() {
		return vip;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setSource(JsonObject source) {
		this.source = source;
	}

	public void setThirteenTime(String thirteenTime) {
		this.thirteenTime = thirteenTime;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	@Override
	public String toString() {
		// Covers a fixed subset of fields, with keys and values unquoted, so the result is not
		// JSON. Event business fields, commonInfo, abTest and region are left out, and source
		// prints through JsonObject's own toString.
		return "{appid:" + this.appId + ",accountId:" + this.accountId
				+ ",channelId:" + this.channelId + ",eventId:" + this.eventId
				+ ",serverId:" + this.serverId + ",deviceId:" + this.deviceId
				+ ",model:" + this.model + ",role:" + this.role + ",level:"
				+ this.level + ",vip:" + this.vip + ",transId:" + this.transId
				+ ",source:" + this.source + ",num:" + this.num
				+ ",eventTime:" + this.eventTime + ",resolution:"
				+ this.resolution + ",network:" + this.network + ",os:"
				+ this.os + ",provider:" + this.provider + ",thirteenTime:"
				+ this.thirteenTime + ",goodsName:" + this.goodsName + "}";
	}
}
