/*
 * Holds public string constants and no behaviour: event ids that share the Karma_ prefix, switch
 * and list key names that share another prefix, and two lowercase ad unit id keys. The values are
 * the strings that other code passes on, so changing one changes what is sent or looked up.
 */
package com.jaltevia.ad.core;

/**
 * BI 定制事件
 */
public class AdCustomEvent {
    // 结束第 N 关的事件id
    public static final String LEVEL_9 = "Karma_Finish_Level_9";
    /**
     * The level ids cover levels 2 to 10 and are declared out of numeric order; each name's number
     * matches the number at the end of its value.
     */
    public static final String LEVEL_8 = "Karma_Finish_Level_8";
    public static final String LEVEL_7 = "Karma_Finish_Level_7";
    public static final String LEVEL_6 = "Karma_Finish_Level_6";
    public static final String LEVEL_4 = "Karma_Finish_Level_4";
    public static final String LEVEL_3 = "Karma_Finish_Level_3";
    public static final String LEVEL_2 = "Karma_Finish_Level_2";
    public static final String LEVEL_5 = "Karma_Finish_Level_5";
    public static final String LEVEL_10 = "Karma_Finish_Level_10";


    // 完成第一次登录
    public static final String FIRST_LAUNCH = "Karma_First_Launch";
    // 开始新手引导的事件id
    public static final String START_TUTORIAL = "Karma_Start_Tutorial";
    // 结束新手引导的事件id
    public static final String FINISH_TUTORIAL = "Karma_Finish_Tutorial";
    // 创建角色的事件id
    public static final String CREATE_ROLE = "Karma_Create_Role";
    // 次日登录的事件id
    public static final String NEXTDAY_LOGIN = "Karma_NextDay_Login";
    // 加入联盟的事件id
    public static final String JOIN_ALLIANCE = "Karma_Join_Alliance";
    // 绑定facebook的事件id
    public static final String BIND_FACEBOOK = "Karma_Bind_Facebook";
    // 开始注册流程的事件id
    public static final String REGIST = "Karma_Regist";
    // 开始购买的事件id
    public static final String START_PAY = "Karma_Start_Pay";
    // 第一次购买成功事件
    public static final String FIRST_PAY = "Karma_First_Pay";
    // 总共购买成功事件
    public static final String PAY_SUCCESS = "Karma_Pay_Success";
    // 首次加载完成事件
    public static final String LOAD_FINISH = "Karma_Load_Finish";
    // key段开关
    public static final String KEY_OPEN_APP = "AdjustOpenApp";
    /**
     * Constant names don't always spell out their values: KEY_FINSH_NEWGUIDE holds
     * AdjustFinishNewUserGuide and KEY_INVITE_SUCCESS holds AdjustInvite, so search by value when
     * tracing a key.
     */
    public static final String KEY_START_NEWGUIDE = "AdjustStartNewUserGuide";
    public static final String KEY_FINSH_NEWGUIDE = "AdjustFinishNewUserGuide";
    public static final String KEY_CREATE_ROLE = "AdjustCreateRole";
    public static final String KEY_FIVESTARHERO = "AdjustFivestarHero";
    public static final String KEY_BIND_FACEBOOK = "AdjustBindFacebook";
    public static final String KEY_COMPLETESEASON = "AdjustCompleteSeason";
    public static final String KEY_JOIN_GROUP = "AdjustJoinGroup";
    public static final String KEY_VIEW_VIDEO = "AdjustViewVideo";
    public static final String KEY_LOAD_OVER = "AdjustLoadOver";
    public static final String KEY_INVITE_SUCCESS = "AdjustInvite";
    public static final String KEY_START_PAY = "AdjustStartPay";
    // key段集合
    public static final String KEY_LEVELLIST = "AdjustLevelList";
    /**
     * Castle level and act lists use the same prefix as the single switch keys above.
     */
    public static final String KEY_CASTLELEVELLIST = "AdjustCastleLevelList";
    public static final String KEY_ACTLIST = "AdjustActOverList";
    public static final String KEY_APPSIGN = "AdjustAppSign";
    public static final String KEY_DEBUGMODE = "AdjustDebugMode";
    public static final String KEY_TOKEN = "AdjustAppToken";
    /**
     * The two ad unit id keys use a lowercase karma_ prefix, unlike the other keys.
     */
    public static final String KEY_MOPUB_ADUNITID = "karma_mopub_adunitid";
    public static final String KEY_MAX_ADUNITID = "karma_max_adunitid";
}
