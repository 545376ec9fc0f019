/*
 * Holds string constants for analytics events, grouped under a sheet name followed by the events
 * in that group. Most events come as a pair: an INDEX_ constant holding a numeric code and an
 * INDEX_..._VALUE constant holding the event name, linked only by their names. The groups cover
 * rewarded-video steps for four ad networks, pre-registration rewards, sharing, friend lists,
 * SDK-internal events, invite codes, short codes and the payment funnel. Nothing here is computed,
 * and every member is a public static final String.
 */
package com.jaltevia.gs;

/**
 * Has no methods or state. Because its members are static final String literals, Java inlines them
 * into the code that uses them, so changing a value needs that code recompiled.
 */
public class GSEventDefine {


    //Facebook广告
    public static final String INDEX_FACEBOOK_SHEET = "facebookVideoAD";
    //facebook 调用播放接口的索引
    public static final String INDEX_FACEBOOK_SHOW = "3";
    /**
     * Facebook codes are single digits rather than six-digit codes, and they do not follow
     * declaration order: the show call is 3, while start and end are 1 and 2.
     */
    public static final String INDEX_FACEBOOK_SHOW_VALUE = "reward_video_facebook_show";
    //facebook 开始播放的索引
    public static final String INDEX_FACEBOOK_PLAY_START = "1";
    public static final String INDEX_FACEBOOK_PLAY_START_VALUE = "reward_video_facebook_start";
    //facebook 播放完成的索引
    public static final String INDEX_FACEBOOK_PLAY_END = "2";
    public static final String INDEX_FACEBOOK_PLAY_END_VALUE = "reward_video_facebook_end";
    //facebook 播放关闭的索引
    public static final String INDEX_FACEBOOK_CLOSE = "4";
    public static final String INDEX_FACEBOOK_CLOSE_VALUE = "reward_video_facebook_close";
    //facebook 通知游戏可以拿奖励的索引
    public static final String INDEX_FACEBOOK_GET = "5";
    /**
     * The Facebook get, success and fail names lack the _sdk suffix that the MoPub, MAX and AdMob
     * equivalents carry, so these names cannot be built by swapping only the network part.
     */
    public static final String INDEX_FACEBOOK_GET_VALUE = "reward_video_facebook_get";
    //facebook 通知拿奖励成功的索引
    public static final String INDEX_FACEBOOK_GET_SUCCESS = "6";
    /**
     * The value omits the word get that the constant name has, ending in _facebook_success.
     */
    public static final String INDEX_FACEBOOK_GET_SUCCESS_VALUE = "reward_video_facebook_success";
    //facebook 通知拿奖励失败的索引
    public static final String INDEX_FACEBOOK_GET_FAIL = "7";
    /**
     * Fail is 7, the highest Facebook code; each of 1 to 7 is used once.
     */
    public static final String INDEX_FACEBOOK_GET_FAIL_VALUE = "reward_video_facebook_fail";

    //mopub工作表
    public static final String INDEX_MOPUB_SHEET = "mopubVideoAD";
    //MOPUB 调用播放展示接口索引
    public static final String INDEX_MOPUB_SHOW = "460001";
    /**
     * MoPub codes run from 460001 to 460005 and then from 460009 to 460014. The 460 numbering
     * continues with MAX at 460015 and AdMob at 460025, and no code repeats across the three
     * networks.
     */
    public static final String INDEX_MOPUB_SHOW_VALUE = "reward_video_mopub_show";
    //MOPUB 播放开始
    public static final String INDEX_MOPUB_PLAY_START = "460002";
    public static final String INDEX_MOPUB_PLAY_START_VALUE = "reward_video_mopub_play_start";
    //MOPUB 播放失败
    public static final String INDEX_MOPUB_PLAY_FAIL = "460003";
    public static final String INDEX_MOPUB_PLAY_FAIL_VALUE = "reward_video_mopub_play_fail";
    //MOPUB 播放完成
    public static final String INDEX_MOPUB_PLAY_END = "460004";
    public static final String INDEX_MOPUB_PLAY_END_VALUE = "reward_video_mopub_play_end";
    //MOPUB 播放关闭
    public static final String INDEX_MOPUB_CLOSE = "460005";
    public static final String INDEX_MOPUB_CLOSE_VALUE = "reward_video_mopub_close";
    //MOPUB 播放异常
    public static final String INDEX_MOPUB_EXCEPTION = "460009";
    public static final String INDEX_MOPUB_EXCEPTION_VALUE = "reward_video_mopub_exception";
    //MOPUB SDK初始化完成
    public static final String INDEX_MOPUB_INIT = "460010";
    /**
     * Init, 460010, is numbered after exception, 460009, because codes follow declaration order.
     */
    public static final String INDEX_MOPUB_INIT_VALUE = "reward_video_mopub_init";
    //MOPUB 通知游戏端可以领取奖励
    public static final String INDEX_MOPUB_GET = "460011";
    public static final String INDEX_MOPUB_GET_VALUE = "reward_video_mopub_get_sdk";
    //MOPUB 广告回调成功
    public static final String INDEX_MOPUB_GET_SUCCESS = "460012";
    public static final String INDEX_MOPUB_GET_SUCCESS_VALUE = "reward_video_mopub_success_sdk";
    //MOPUB 广告回调失败
    public static final String INDEX_MOPUB_GET_FAIL = "460013";
    public static final String INDEX_MOPUB_GET_FAIL_VALUE = "reward_video_mopub_fail_sdk";
    //MOPUB ILRD 接口数据
    public static final String INDEX_MOPUB_ILRD = "460014";
    /**
     * This is the only ad _VALUE with upper-case letters; string comparison is case-sensitive, so
     * the exact casing is part of the name.
     */
    public static final String INDEX_MOPUB_ILRD_VALUE = "reward_video_mopub_ILRD";

    //MAX工作表
    public static final String INDEX_MAX_SHEET = "maxVideoAD";
    //MAX 调用播放展示接口索引
    public static final String INDEX_MAX_SHOW = "460015";
    /**
     * MAX repeats the MoPub set without the ILRD event: ten codes from 460015 to 460024, each with
     * the same step name and max in place of mopub.
     */
    public static final String INDEX_MAX_SHOW_VALUE = "reward_video_max_show";
    //MAX 播放开始
    public static final String INDEX_MAX_PLAY_START = "460016";
    public static final String INDEX_MAX_PLAY_START_VALUE = "reward_video_max_play_start";
    //MAX 播放失败
    public static final String INDEX_MAX_PLAY_FAIL = "460017";
    public static final String INDEX_MAX_PLAY_FAIL_VALUE = "reward_video_max_play_fail";
    //MAX 播放完成
    public static final String INDEX_MAX_PLAY_END = "460018";
    public static final String INDEX_MAX_PLAY_END_VALUE = "reward_video_max_play_end";
    //MAX 播放关闭
    public static final String INDEX_MAX_CLOSE = "460019";
    public static final String INDEX_MAX_CLOSE_VALUE = "reward_video_max_close";
    //MAX 播放异常
    public static final String INDEX_MAX_EXCEPTION = "460020";
    public static final String INDEX_MAX_EXCEPTION_VALUE = "reward_video_max_exception";
    //MAX SDK初始化完成
    public static final String INDEX_MAX_INIT = "460021";
    public static final String INDEX_MAX_INIT_VALUE = "reward_video_max_init";
    //MAX 通知游戏端可以领取奖励
    public static final String INDEX_MAX_GET = "460022";
    public static final String INDEX_MAX_GET_VALUE = "reward_video_max_get_sdk";
    //MAX 广告回调成功
    public static final String INDEX_MAX_GET_SUCCESS = "460023";
    public static final String INDEX_MAX_GET_SUCCESS_VALUE = "reward_video_max_success_sdk";
    //MAX 广告回调失败
    public static final String INDEX_MAX_GET_FAIL = "460024";
    public static final String INDEX_MAX_GET_FAIL_VALUE = "reward_video_max_fail_sdk";

    //Admob工作表
    public static final String INDEX_ADMOB_SHEET = "AdmobVideoAD";
    //Admob 调用播放展示接口索引
    public static final String INDEX_ADMOB_SHOW = "460025";
    /**
     * AdMob repeats the MAX set over 460025 to 460034, with admob in each name; its sheet name,
     * unlike the other three ad sheets, starts with an upper-case letter.
     */
    public static final String INDEX_ADMOB_SHOW_VALUE = "reward_video_admob_show";
    //Admob 播放开始
    public static final String INDEX_ADMOB_PLAY_START = "460026";
    public static final String INDEX_ADMOB_PLAY_START_VALUE = "reward_video_admob_play_start";
    //Admob 播放失败
    public static final String INDEX_ADMOB_PLAY_FAIL = "460027";
    public static final String INDEX_ADMOB_PLAY_FAIL_VALUE = "reward_video_admob_play_fail";
    //Admob 播放完成
    public static final String INDEX_ADMOB_PLAY_END = "460028";
    public static final String INDEX_ADMOB_PLAY_END_VALUE = "reward_video_admob_play_end";
    //Admob 播放关闭
    public static final String INDEX_ADMOB_CLOSE = "460029";
    public static final String INDEX_ADMOB_CLOSE_VALUE = "reward_video_admob_close";
    //Admob 播放异常
    public static final String INDEX_ADMOB_EXCEPTION = "460030";
    public static final String INDEX_ADMOB_EXCEPTION_VALUE = "reward_video_admob_exception";
    //Admob SDK初始化完成
    public static final String INDEX_ADMOB_INIT = "460031";
    public static final String INDEX_ADMOB_INIT_VALUE = "reward_video_admob_init";
    //Admob 通知游戏端可以领取奖励
    public static final String INDEX_ADMOB_GET = "460032";
    public static final String INDEX_ADMOB_GET_VALUE = "reward_video_admob_get_sdk";
    //Admob 广告回调成功
    public static final String INDEX_ADMOB_GET_SUCCESS = "460033";
    public static final String INDEX_ADMOB_GET_SUCCESS_VALUE = "reward_video_admob_success_sdk";
    //Admob 广告回调失败
    public static final String INDEX_ADMOB_GET_FAIL = "460034";
    public static final String INDEX_ADMOB_GET_FAIL_VALUE = "reward_video_admob_fail_sdk";

    //预注册成功表
    public static final String INDEX_PREREIGST_AWARDS_SHEET = "SDKPreRegistAwards";
    //游戏内的预注册成功奖励发放请求
    public static final String INDEX_PREREIGST_AWARDS_SEND = "sdk_preregist_awards_send";
    //游戏内的预注册成功奖励发放的结果记录
    public static final String INDEX_PREREIGST_AWARDS_SEND_RES = "sdk_preregist_awards_send_res";

    //SDK分享的工作表
    public static final String INDEX_SHARE_SHEET = "sdk_share";
    //游戏内发起分享事件
    public static final String INDEX_SHARE_BEGIN = "sdk_share_begin";
    //游戏内分享完成的回调（调用或者成功）
    public static final String INDEX_SHARE_END = "sdk_share_end";

    //SDK拉取本游戏好友的工作表
    public static final String INDEX_FBFRIENDS_SHEET = "sdk_user_friends";
    //游戏内点击好友界面时事件
    public static final String INDEX_FBFRIENDS_GETLIST_BEGIN = "sdk_query_user_friends_begin";
    //发起游戏请求：已安装本游戏的好友列表时,事件
    public static final String INDEX_FBFRIENDS_GETLIST_END = "sdk_query_user_friends_end";
    //发起Facebook Api的请求：好友是否安装本游戏的列表时,事件
    public static final String INDEX_FBFRIENDS_GETFBAPI_BEGIN = "sdk_get_friends_from_facebook_begin";
    //Facebook Api的回调：好友是否安装本游戏的列表时,事件
    public static final String INDEX_FBFRIENDS_GETFBAPI_END = "sdk_get_friends_from_facebook_end";
    //游戏提交好友列表给服务器时,事件
    public static final String INDEX_FBFRIENDS_COMMITLIST_BEGIN = "sdk_commit_friends_to_server_begin";
    //服务器返回给游戏数据时,事件
    public static final String INDEX_FBFRIENDS_COMMITLIST_END = "sdk_commit_friends_to_server_end";

    //SDK内部工作表：sdk初始化，主动退出游戏，放弃退出游戏，弹窗后台自动退出游戏
    public static final String INDEX_SDKINNER_SHEET = "SDK内部";
    /**
     * SDK-internal events have no numeric code, so the constant value itself is the event name;
     * this group's sheet name is the only value in the class with non-ASCII characters.
     */
    public static final String INDEX_SDKINNER_INIT = "KarmaSDKInit";
    public static final String INDEX_SDKINNER_QUIT_GAME = "KarmaQuitGame";
    public static final String INDEX_SDKINNER_GOBACK_GAME = "KarmaGoBackGame";
    public static final String INDEX_SDKINNER_GOOUT_GAME = "KarmaGoOutGame";

    //邀请 : 发起邀请，收到邀请工作表
    public static final String SHEET_INVITEFRIEND = "invite_friend";
    //发送邀请码
    public static final String INDEX_INVITE_GET = "430001";
    /**
     * Invite codes use the 430 range, and each request code is followed by its callback code one
     * higher: 430001 then 430002 for the sender, 430003 then 430004 for the receiver.
     */
    public static final String INDEX_INVITE_GET_VALUE = "get_invite_code";
    //发送邀请码回调
    public static final String INDEX_INVITE_GETRES = "430002";
    public static final String INDEX_INVITE_GETRES_VALUE = "get_invite_code_res";
    //接收方提交邀请码
    public static final String INDEX_INVITE_CHECK = "430003";
    public static final String INDEX_INVITE_CHECK_VALUE = "check_invite_code";
    //接收方提交邀请码回调
    public static final String INDEX_INVITE_CHECKRES = "430004";
    public static final String INDEX_INVITE_CHECKRES_VALUE = "check_invite_code_res";

    //短代工作表
    public static final String SHORT_CODE = "ShortCode";
    //获取短代
    public static final String INDEX_GET_SHORTCODE = "500007";
    /**
     * Short-code events use 500007 to 500012 as two triples: a request, then its success and fail
     * results one and two higher.
     */
    public static final String INDEX_GET_SHORTCODE_VALUE = "get_short_code";
    //获取短代回调
    public static final String INDEX_GET_SHORTCODE_SUCCESS = "500008";
    public static final String INDEX_GET_SHORTCODE_SUCCESS_VALUE = "get_short_code_success";
    /**
     * Shares the callback comment above with the success code: 500008 is success and 500009 is
     * failure of the get request 500007.
     */
    public static final String INDEX_GET_SHORTCODE_FAIL = "500009";
    public static final String INDEX_GET_SHORTCODE_FAIL_VALUE = "get_short_code_fail";
    //验证短代
    public static final String INDEX_VERIVY_SHORTCODE = "500010";
    public static final String INDEX_VERIVY_SHORTCODE_VALUE = "verify_short_code";
    //验证短代回调
    public static final String INDEX_VERIVY_SHORTCODE_SUCCESS = "500011";
    public static final String INDEX_VERIVY_SHORTCODE_SUCCESS_VALUE = "verify_short_code_success";
    /**
     * Failure of the verify request 500010, whose success is 500011.
     */
    public static final String INDEX_VERIVY_SHORTCODE_FAIL = "500012";
    public static final String INDEX_VERIVY_SHORTCODE_FAIL_VALUE = "verify_short_code_fail";

    //sdk支付漏斗工作表
    public static final String SHEET_PAY = "SdkPayFunnel";
    //sdk支付-调用支付接口
    public static final String INDEX_PAYCALLED = "330003";
    //sdk支付-调用支付sdk的结果回传
    public static final String INDEX_PAYHANDLE_RESULT = "330004";
    /**
     * Pay-funnel codes are consecutive from 330003 to 330009 in declaration order, which numbers
     * the result callback 330004 below init 330005.
     */
    public static final String INDEX_PAYHANDLE_RESULT_VALUE = "sdk_pay_handleCallback";
    //sdk支付-调用支付sdk的初始化
    public static final String INDEX_PAYINIT = "330005";
    public static final String INDEX_PAYINIT_VALUE = "sdk_pay_init";
    //sdk支付-支付前消耗
    public static final String INDEX_PAYCONSUME = "330006";
    /**
     * The pay names share the sdk_pay_ prefix but mix camelCase into the step part, unlike the
     * all-lower-case ad names.
     */
    public static final String INDEX_PAYCONSUME_VALUE = "sdk_pay_consume_beforePay";
    //sdk支付-获取订单号
    public static final String INDEX_PAYGET_ORDER = "330007";
    public static final String INDEX_PAYGET_ORDER_VALUE = "sdk_pay_getTransid";
    //sdk支付-调用支付sdk的查询sku列表
    public static final String INDEX_PAYQUERYSKU = "330008";
    public static final String INDEX_PAYQUERYSKU_VALUE = "sdk_pay_querySku";
    //sdk支付-调用支付sdk的支付UI
    public static final String INDEX_PAYLAUNCHUI = "330009";
    /**
     * As with every pair here, the code and the name are separate constants with nothing tying
     * them together, so editing one leaves the other unchanged.
     */
    public static final String INDEX_PAYLAUNCHUI_VALUE = "sdk_pay_launchUI";
}
