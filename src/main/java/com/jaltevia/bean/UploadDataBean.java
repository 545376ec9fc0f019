/*
 * Gathers the fields of one reported event. Both constructors first run initSDKParam, which fills
 * the device and environment fields from GameHelp and the Context and stamps eventTime. The long
 * constructor then stores the game and user fields, turning null strings into "" and an account,
 * role or game-account ID of "0" into "". The getters and setters are plain field access, and the
 * setters store values as given, without that null handling. updateEventTime and updateDeviceId
 * overwrite values that initSDKParam chose.
 */
package com.jaltevia.bean;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.gs.GSSDK;

/**
 * 上报事件的参数实体类
 */
public class UploadDataBean {
	/**
	 * print 应用的标识
	 */
	private String appId;
	/**
	 * print 渠道号ID
	 */ 
	private String channelId;
	/**
	 * print 设备ID
	 */
	private String deviceId;
	/**
	 * Stamped by initSDKParam at construction and again by updateEventTime, from
	 * GameHelp.getThirteenTimeLong().
	 */
	private long eventTime;//事件发生时间
	/**
	 * Set to 2 by initSDKParam in both constructors; no method here changes it.
	 */
	private int isServer;
	private int isSimulate;//是否是模拟器
	/**
	 * print Karmas-SDK 生成的
	 */
	private String karmaDeviceId;
	/**
	 * print AndroidID
	 */
	private String karmaSubDeviceId;
	/**
	 * print 语言
	 */
	private String language;
	/**
	 * Like packageName and provider below, this is assigned only when initSDKParam gets a non-null
	 * Context; otherwise it stays null.
	 */
	private String network;
	private String openGLVersion;
	/**
	 * print 操作系统，如:ANDROID
	 */
	private String os;
	/**
	 * print 操作系统版本
	 */
	private String osVersion;
	private String packageName;
	private String phoneModel;
	private String provider;
	/**
	 * print SDK相关参数
	 */
	private JsonObject sdkParam;
	/**
	 * print SDK版本号
	 */
	private String sdkVersion;
	private String totalRamByte;//总内存的byte
	private String totalRamGB;//总内存的GB
	/**
	 * print 游戏版本号
	 */
	private String gameVersion = "";
	/**
	 * print 广告ID
	 */
	private String adid = "";
	/**
	 * print 账号id
	 */
	private String accountId = "";
	/**
	 * print 会话id
	 */
	private String sessionId = "";
	/**
	 * print 角色id
	 */
	private String humanId = "";
	/**
	 * print 所注册的服务器id
	 */
	private int serverId = -1;
	/**
	 * print 用户等级
	 */
	private int userLevel = -1;
	/**
	 * print 用户城堡等级
	 */
	private int castleLevel = -1;
	/**
	 * print 用户vip等级
	 */
	private int vip = -1;
	/**
	 * print 用户所在联盟id
	 */
	private String allianceId = "";
	/**
	 * print 事件id
	 */
	private String eventId = "";
	/**
	 * print 游戏登录账号id
	 */	
	private String gameAccountId = "";
	/**
	 * print 日志类型
	 */	
	private String logType = "";
	/**
	 * print 短id
	 */	
	private String shortId = "";
	/**
	 * print 自定义参数
	 */
	private JsonObject param;


	/**
	 * 初始化UploadDataBean
	 *
	 * @param context
	 *
	 */
	public UploadDataBean(Context context) {
		// Only the device fields are filled here: the game fields keep their defaults ("" and -1),
		// and param stays null.
		initSDKParam( context);
	}

	/**
	 * 生成上报参数并初始化UploadDataBean
	 *@param context
	 * @param gameVersion 游戏版本
	 * @param adid 广告ID
	 * @param accountId 账号ID
	 * @param humanId	角色ID
	 * @param serverId	所注册的服务器ID
	 * @param userLevel 用户等级
	 * @param castleLevel 用户城堡等级
	 * @param vip 用户vip等级
	 * @param allianceId 用户所在联盟ID
	 * @param eventId	事件ID     
	 * @param	param 自定义参数
	 */
	public UploadDataBean(Context context, String gameVersion, String adid, String accountId, String humanId, int serverId, int userLevel, int castleLevel, int vip, String allianceId, String eventId, JsonObject param, String gameAccountId, String sessionId,String logType,String shortId) {
		// Runs first, so eventTime marks the moment of construction, before any game fields are
		// stored.
		initSDKParam( context);			
		this.sessionId=sessionId;
		if(this.sessionId==null){
			this.sessionId="";
		}
		
		this.gameVersion = gameVersion;
		// A null or empty version falls back to the app's version name from
		// GameHelp.getVersionName(context, false).
		if(gameVersion==null||TextUtils.isEmpty(gameVersion)){
			this.gameVersion=GameHelp.getVersionName(context, false);
		}
		this.adid = adid;
		if(this.adid==null){
			this.adid="";
		}
		this.accountId = accountId;
		// An accountId of "0" counts as no account, so "0" and null both become "".
		if(this.accountId==null||"0".equals(this.accountId)){
			this.accountId="";
		}
		this.humanId = humanId;
		if(this.humanId==null||"0".equals(this.humanId)){
			this.humanId="";
		}
		// The four int fields are stored as given; -1 is only the default left by the one-argument
		// constructor.
		this.serverId = serverId;
		this.userLevel = userLevel;
		this.castleLevel = castleLevel;
		this.vip = vip;
		this.allianceId = allianceId;
		if(this.allianceId==null){
			this.allianceId="";
		}
		// Unlike the other strings, eventId has no null handling, so a null eventId stays null.
		this.eventId = eventId;
		this.param = param;
		// A null param becomes an empty JsonObject, so getParam returns non-null unless setParam
		// later stores null.
		if(this.param==null){
			this.param=new JsonObject();
		}
		
		this.gameAccountId=gameAccountId;
		if(this.gameAccountId==null||"0".equals(this.gameAccountId)){
			this.gameAccountId="";
		}
		
		this.logType=logType;
		if(this.logType==null){
			this.logType="";
		}
		
		this.shortId=shortId;
		if(this.shortId==null){
			this.shortId="";
		}
		

	}
	
	/**
	 * Fills the device and environment fields; both constructors call it before anything else.
	 */
	private void initSDKParam(Context context) {
		this.appId = GameHelp.getAppId(context);
		this.channelId = GameHelp.getChannelId(context);
		this.os = "ANDROID";
		this.osVersion = GameHelp.getOsVersion(context);
		this.language = GameHelp.getLanguage();
		// karmaDeviceId always holds the raw device code, while deviceId below may be replaced by
		// a GPID.
		this.karmaDeviceId=GameHelp.getDeviceCode();
		this.phoneModel=GameHelp.getModel(context);
		this.isSimulate=GameHelp.getIsSimulate();
		this.totalRamGB=GameHelp.getTotalRamByGB();
		this.totalRamByte=GameHelp.getTotalRamByByte();
		this.sdkVersion = GameHelp.getSDKVersion();//获取sdk 版本
		
		sdkParam=new JsonObject();
		sdkParam.addProperty("openGLVersion", GameHelp.getOpenGLVersion(context));
		// This adid comes from GameHelp.getGpsAdId() and is separate from the adid field passed to
		// the constructor.
		sdkParam.addProperty("adid",GameHelp.getGpsAdId());
		
		// With a null Context, these fields stay null, and deviceId does too.
		if (context != null) {
			this.provider=GameHelp.getOperatorName(context);//服务运营商
			this.packageName=context.getPackageName();//获取包名
			this.network= GameHelp.getNetWork(context);//获取网络类型
			this.karmaSubDeviceId=GameHelp.getAndroidID(context);//获取AndroidID
			//优先使用37传入的GPID
			if(GSSDK.threeSevenGpid!=null){
				deviceId=GSSDK.threeSevenGpid;
			}else{
				deviceId=GameHelp.getDeviceCode();
				
				if(deviceId.startsWith("NoGS")){
					//没拿到GPID时，对指定appId尝试读取37保存的GPID
					if(appId.equals("10003")||appId.equals("10007")){
						// A stored value replaces the device code; with none stored the device code
						// stays.
						String storedGpid=GameUtils.getValuefromSpByFile(context, "RIVERSDK_LOGIN_SP_STORAGE", "PREF_GPID");
						if(!TextUtils.isEmpty(storedGpid)){
							deviceId=storedGpid;
						}
						System.out.println("jaltevia 主动查看37文件"+deviceId);
					}
				}
			}
		}
		
		this.isServer=2;
		this.eventTime=GameHelp.getThirteenTimeLong();//发生时间
	}

	public String getShortId() {
		return shortId;
	}

	public void setShortId(String shortId) {
		this.shortId = shortId;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getGameAccountId() {
		return gameAccountId;
	}

	public void setGameAccountId(String gameAccountId) {
		this.gameAccountId = gameAccountId;
	}
	//更新deviceId
	public void updateDeviceId(String deviceId){
		// Overrides the deviceId chosen by initSDKParam; a null argument is stored as null.
		this.deviceId=deviceId;
	}
	
	//更新事件触发时间
	public void updateEventTime(){
		// Replaces the construction-time stamp with the current GameHelp.getThirteenTimeLong()
		// value.
		this.eventTime=GameHelp.getThirteenTimeLong();//发生时间
	}
	
	public long getEventTime(){
		return eventTime;
	}
	

	public String getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getHumanId() {
		return humanId;
	}

	public void setHumanId(String humanId) {
		this.humanId = humanId;
	}

	public int getServerId() {
		return serverId;
	}
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public int getCastleLevel() {
		return castleLevel;
	}

	public void setCastleLevel(int castleLevel) {
		this.castleLevel = castleLevel;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getAllianceId() {
		return allianceId;
	}

	public void setAllianceId(String allianceId) {
		this.allianceId = allianceId;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public JsonObject getParam() {
		return param;
	}

	public void setParam(JsonObject param) {
		// Stores param as given, so null is possible here, unlike after the long constructor.
		this.param = param;
	}

	public JsonObject getSdkParam() {
		return sdkParam;
	}

	public void setSdkParam(JsonObject sdkParam) {
		// Replaces the object that initSDKParam built with the OpenGL version and advertising ID.
		this.sdkParam = sdkParam;
	}

	
}
