/*
 * Holds the server request paths as interface constants. Most are relative paths such as "sdkInit"
 * or "social/like" with no host and no leading slash. PARAMS_CHECK_HOST and LOG_CENTER_URL are
 * full base addresses, and a small group of fragments exists for building host names. Interface
 * fields are implicitly public static final compile-time constants, so their values are inlined
 * into every class that reads them, and changing one needs those classes recompiled.
 */
package com.lanrato.riversdk.core.constant;

public interface ApiEndpoints {

    /**
     * 日志Api路径
     */
    String LOG_CENTER_URL = "https://logcenter.sdkvendor.example/sdkLog/";

    /**
     * 分段上传文件路径
     */
    String CREATE_UPLOAD = "createUpload";           // 创建上传任务
    String UPLOAD_PART = "uploadPart";              // 上传文件块
    String RESUME_UPLOAD = "resumeUpload";          // 断点续传

    /**
     * SDK初始化入口
     */
    String SDK_INIT = "sdkInit";

    /**
     * 应用评分相关路径
     */
    String APP_SCORE_BASIC = "appScore/basic";                      // 获取参数
    String APP_SCORE_COLLECT_DATA = "appScore/collectData";         // 收集数据

    /**
     * 进入游戏服
     */
    String SDK_INIT_ENTER_SERVER = "sdkInit/enterServer";

    /**
     * 配置数据接口
     */
    String SDK_DIALOG_GET_INFO = "sdkDialog/getInfo";

    String SDK_DIALOG_SHOW_CALLBACK = "sdkDialog/showCallback";

    /**
     * 预留域名
     */
    String SDK_INIT_RESERVE_DOMAIN = "sdkInit/reserveDomain";

    /**
     * 领取兑换码奖励
     */
    String SERIAL_EXCHANGE_GET_AWARD = "serial_exchange/getAwardSdk";


    String HTTPS_PREFIX = "https://";
    String DOT = ".";
    String SLASH = "/";
    String COM_DOMAIN = "com";
    String CN_DOMAIN = "cn";
    String VN_DOMAIN = "vn";
    String WWW_PREFIX = "www";

    /**
     * 校队时间差
     */
    String COMMON_TIME = "common/time";

    /**
     * 分享相关
     */
    // 游戏内社交分享地址
    String INGAME_SHARE_CONTENT = "ingame/get_share_content";
    // 游戏内分享奖励
    String INGAME_SHARE_REWARD = "ingame/get_share_reward";

    /**
     * 社交功能
     */
    String SOCIAL_BASIC = "social/basic"; // 开关
    /**
     * Every social path shares the "social/" prefix and has no leading slash, so any base it is
     * appended to has to end in a slash itself.
     */
    String SOCIAL_SHARE_CONTENT = "social/share_content"; // 分享内容
    String SOCIAL_FRIEND_LIST = "social/getfriendlist"; // 好友列表
    String SOCIAL_REWARD_LIST = "social/reward_list"; // 社交奖励列表
    String SOCIAL_REWARD_RECORD = "social/reward_record"; // 社交领奖记录
    String SOCIAL_REWARD = "social/reward"; // 社交领奖
    String SOCIAL_INIT_STATUS = "social/initstatus"; // 初始化（领取赠送的礼物）
    String SOCIAL_SEND_GIFT = "social/sendgift"; // 赠送礼物
    String SOCIAL_RECEIVE_GIFT = "social/receivegift"; // 接收礼物
    String SOCIAL_LIKE = "social/like"; // 赞
    String SOCIAL_SHARE = "social/share"; // 分享
    String SOCIAL_INVITE = "social/invite"; // 邀请


    /**
     * SDK 路径段
     */
    String SDK_PATH = "sdk";

    /**
     * 游戏参数校验上报
     */
    String PARAMS_CHECK_HOST = "http://boss.sdkvendor.example/";
    /**
     * This is relative to PARAMS_CHECK_HOST. That host already ends in a slash, so the two join by
     * plain concatenation without adding SLASH.
     */
    String GAME_PARAMS_CHECK_URL = "index.php?c=gameParams-checkParams&a=receiveParams";

    /**
     * Kakao 分享相关
     */
    // kakao 分享内容
    String INGAME_KAKAO_CONTENT = "ingame/get_kakao_content";
    // kakao 分享奖励发放
    String INGAME_KAKAO_REWARD = "ingame/get_kakao_reward";
    // twitter 内容请求
    String INGAME_TWITTER_CONTENT = "ingame/get_twitter_content";
    // twitter 奖励发放
    String INGAME_TWITTER_REWARD = "ingame/get_twitter_reward";
}
