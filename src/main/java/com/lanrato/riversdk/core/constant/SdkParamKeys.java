/*
 * Collects the key names used to read values out of server responses and to write request
 * parameters. Every field is a public static final String set from a literal, so it is a
 * compile-time constant inlined into the classes that use it. The values follow the server's own
 * spelling, which mixes UPPER_SNAKE, lowerCamel and snake_case, so a constant's name does not
 * predict its value. Several pairs differ only in case or prefix and still name separate entries,
 * because string key lookups are case-sensitive.
 */
package com.lanrato.riversdk.core.constant;

/**
 * SdkParamKeys
 * <p>
 * 用来存放接口返回参数的key
 */
public class SdkParamKeys {

    // 通用
    public static final String ID_ALT_KEY = "ID";       // 与 ID_KEY 取值相同
    public static final String SHOW_TOAST_KEY = "SHOW_TOAST";
    public static final String SHOW_KOREAN_PRE_LOGIN_VIEW_KEY = "showKoreanPreLoginView";
    /**
     * "_sign" and SIGN_KEY's "sign" are different strings, so they read and write different
     * entries. The same holds for TIMESTAMP_PARAM_KEY ("_timestamp") and TIMESTAMP_KEY
     * ("TIMESTAMP").
     */
    public static final String SIGN_PARAM_KEY = "_sign";
    public static final String TIMESTAMP_PARAM_KEY = "_timestamp";

    public static final String AREA_KEY = "AREA";
    public static final String INNER_DOMAIN_KEY = "innerDomain";
    public static final String DOMAIN_KEY = "domain";
    public static final String IS_UPGRADE_KEY = "IS_UPGRADE";
    public static final String UPGRADE_NAME_KEY = "UPGRADE_NAME";
    public static final String SDK_LOG_KEY = "SDK_LOG";
    public static final String COLLECT_PP_ACTION_KEY = "collectPPAction";
    public static final String ALLOW_CLOSE_LOGIN_VIEW_KEY = "allowCloseLoginView";
    public static final String SHOW_RED_POINT_KEY = "SHOW_RED_POINT";
    public static final String SHOW_RED_TIME_KEY = "SHOW_RED_TIME";
    public static final String RULE_STYLE_KEY = "RULE_STYLE";
    /**
     * RULE_STYLE_KEY is "RULE_STYLE" and this is "ruleStyle". Case-sensitive lookups treat them as
     * two unrelated keys, so code must use whichever spelling the response actually carries.
     */
    public static final String RULE_STYLE_CAMEL_KEY = "ruleStyle";
    public static final String BLOCK_NET_REPORT_URL_PATH_LIST_KEY = "blockNetReportUrlPathList";
    public static final String ALLOW_NET_REPORT_URL_PATH_LIST_KEY = "allowNetReportUrlPathList";
    public static final String SIGN_KEY = "sign";

    /**
     * This holds the same string as ID_ALT_KEY, so reads through either constant reach the same
     * entry. Editing only one of the two would quietly make them refer to different entries.
     */
    public static final String ID_KEY = "ID";
    public static final String TOKEN_KEY = "token";
    public static final String IS_ALLOWED_KEY = "isAllowed";
    public static final String ROLE_LEVEL_LIMIT_KEY = "ROLE_LEVEL_LIMIT";
    public static final String FIRST_PLAY_KEY = "FIRST_PLAY";
    public static final String USER_TYPE_KEY = "USER_TYPE";
    public static final String BINDING_USER_KEY = "BINDING_USER";
    public static final String IS_BINDING_KEY = "IS_BINDING";
    public static final String LOGIN_ACCOUNT_KEY = "LOGIN_ACCOUNT";
    public static final String WEB_VIEW_TOKEN_KEY = "WEB_VIEW_TOKEN";
    public static final String LOGIN_TOKEN_KEY = "LOGIN_TOKEN";
    /**
     * "result" and RESULT_UPPER_KEY's "RESULT" are distinct keys. A lookup with the wrong one
     * finds nothing rather than the other value.
     */
    public static final String RESULT_KEY = "result";

    public static final String SDK_ICON_KEY = "sdk_icon";
    public static final String SHOW_WELCOME_DIALOG_KEY = "showWelcomeDialog";
    public static final String SHOW_NOTIFICATION_DIALOG_KEY = "showNotificationDialog";
    public static final String SDK_STATE_KEY = "sdk_state";
    /**
     * The name and account keys for this login are defined here, while IS_BIND_GP_KEY sits further
     * down with the other binding flags. Code handling one login type may therefore need constants
     * from both places.
     */
    public static final String GP_NAME_KEY = "GP_NAME";
    public static final String GP_ACCOUNT_KEY = "GP_ACCOUNT";
    public static final String HAS_RED_POINT_KEY = "HAS_RED_POINT";
    public static final String RESULT_UPPER_KEY = "RESULT";
    public static final String SID_KEY = "SID";
    public static final String PID_KEY = "PID";
    public static final String RIVER_SDK_KEY = "riverSdk";
    public static final String APP_SCORE_KEY = "appScore";
    public static final String CONFIG_KEY = "config";
    public static final String GAME_BUTTON_KEY = "gameButton";
    public static final String SDK_POPUP_KEY = "sdkPopup";

    public static final String USER_MODE_KEY = "userMode";

    public static final String LOG_ID_KEY = "logId";
    public static final String PRODUCT_ID_KEY = "productId";
    public static final String SHOW_BILLING_ERROR_DIALOG_KEY = "showBillingErrorDialog";
    public static final String BRAND_SLD_KEY = "brandSLD";
    public static final String BRAND_TLD_KEY = "brandTLD";
    public static final String MERCHANT_NAME_KEY = "merchantName";

    public static final String UID_KEY = "UID";
    /**
     * The suffixed token keys are all separate from TOKEN_KEY ("token") and from each other. They
     * are used exactly as spelled, with no shared prefix handling.
     */
    public static final String TOKEN_Z_KEY = "token_z";
    public static final String FB_LOGIN_TYPE_KEY = "fbLoginType";
    public static final String TOKEN_D_KEY = "token_d";
    public static final String TCA_KEY = "tca";
    public static final String FORWARD_LINK_KEY = "FORWARD_LINK";

    public static final String TW_CONSUMER_SECRET_KEY = "twConsumerSecret";
    public static final String TW_CONSUMER_KEY_KEY = "twConsumerKey";
    public static final String TW_LOGIN_TYPE_KEY = "twLoginType";
    public static final String TOKEN_U_KEY = "token_u";

    public static final String TOKEN_V_KEY = "token_v";
    /**
     * The value "LOGIN_UNIQUEID" has no underscore before "ID", unlike the constant's name.
     * Writing the key from the name instead of through the constant would produce a key that never
     * matches.
     */
    public static final String LOGIN_UNIQUE_ID_KEY = "LOGIN_UNIQUEID";
    public static final String REGISTER_TIME_KEY = "REGISTER_TIME";
    public static final String TIMESTAMP_KEY = "TIMESTAMP";

    public static final String UPLOAD_ID_KEY = "uploadId";
    public static final String PARTS_KEY = "parts";
    public static final String DATA_KEY = "data";
    public static final String URL_KEY = "url";
    public static final String REQUEST_ID_KEY = "requestId";
    public static final String PART_KEY = "part";
    public static final String MSG_KEY = "msg";

    public static final String ACTIVITY_ID_KEY = "ACTIVITY_ID";
    public static final String PACKAGE_INTEGRITY_KEY = "packageIntegrity";
    public static final String APP_LANGUAGE_KEY = "appLanguage";
    public static final String DEVICE_LEGALITY_KEY = "deviceLegality";
    public static final String DEVICE_KEY = "device";
    public static final String APP_OWNER_KEY = "appOwner";
    public static final String EXT_RESERVED_KEY = "extReserved";
    public static final String GAME_ID_KEY = "GAME_ID";
    /**
     * This list key is snake_case, while the keys for the fields inside each item (FUNCTION_ICON
     * and the ones after it) are upper case.
     */
    public static final String FUNCTION_LISTS_KEY = "function_lists";
    public static final String FUNCTION_ICON_KEY = "FUNCTION_ICON";
    public static final String FUNCTION_CONFIG_ID_KEY = "FUNCTION_CONFIG_ID";
    public static final String FUNCTION_TYPE_KEY = "FUNCTION_TYPE";
    public static final String FUNCTION_NAME_KEY = "FUNCTION_NAME";
    public static final String DISPLAY_NAME_KEY = "DISPLAY_NAME";
    public static final String LINE_ACCOUNT_KEY = "LINE_ACCOUNT";
    public static final String TW_NAME_KEY = "TW_NAME";
    public static final String TW_ACCOUNT_KEY = "TW_ACCOUNT";
    public static final String VK_NAME_KEY = "VK_NAME";
    public static final String VK_ACCOUNT_KEY = "VK_ACCOUNT";
    public static final String NAVER_NAME_KEY = "NAVER_NAME";
    public static final String NAVER_ACCOUNT_KEY = "NAVER_ACCOUNT";
    public static final String GAME_TOKEN_KEY = "GAME_TOKEN";
    public static final String EMAIL_KEY = "EMAIL";

    /**
     * These values, "ISLOGOUT" and "ISLAST", have no underscore after "IS", unlike IS_UPGRADE_KEY
     * and the IS_BIND_ keys.
     */
    public static final String IS_LOGOUT_KEY = "ISLOGOUT";
    public static final String OPEN_LOGIN_CACHE_KEY = "openLoginCache";
    public static final String IS_LAST_KEY = "ISLAST";
    public static final String NEED_COMPLETE_KEY = "NEED_COMPLETE";


    public static final String OPEN_SDK_UPDATE_KEY = "openSDKUpdate";
    public static final String PLAY_POINTS_PRODUCT_IDS_KEY = "playPointsProductIds";
    public static final String GIFT_CARD_PRODUCT_IDS_KEY = "giftCardProductIds";
    public static final String PRE_REGISTER_PRODUCT_ID_KEY = "preRegisterProductId";
    public static final String KOREAN_AGE_LEVEL_KEY = "koreanAgeLevel";

    public static final String UPDATE_KEY = "UPDATE";
    public static final String VERSION_KEY = "VERSION";
    public static final String DOWNLOAD_URL_KEY = "DOWNLOAD_URL";
    public static final String REMARK_KEY = "REMARK";

    public static final String USER_CENTER_TAG_KEY = "userCenterTag";

    public static final String FUNCTION_OPEN_KEY = "FUNCTION_OPEN";

    /**
     * Error Code
     */
    public static final String ERROR_CODE_KEY = "error_code";
    /**
     * Four spellings of an error code exist: "error_code", "code", "ERROR_CODE" and
     * "ERROR_CODE_V2". All are distinct keys, so a reader must pick the one the particular
     * response uses.
     */
    public static final String CODE_KEY = "code";
    public static final String ERROR_CODE_UPPER_KEY = "ERROR_CODE";
    public static final String ERROR_CODE_V2_KEY = "ERROR_CODE_V2";

    /**
     * Binding data is stored per login type as a name key, an account key and an IS_BIND_ flag.
     * For several types, the name and account keys are defined earlier in the class, so adding a
     * type means checking both groups.
     */
    public static final String FB_NAME_KEY = "FB_NAME";
    public static final String FB_ACCOUNT_KEY = "FB_ACCOUNT";
    public static final String IS_BIND_FB_KEY = "IS_BIND_FB";

    public static final String LINE_NAME_KEY = "LINE_NAME";
    public static final String IS_BIND_LINE_KEY = "IS_BIND_LINE";

    public static final String HUAWEI_NAME_KEY = "HUAWEI_NAME";
    public static final String HUAWEI_ACCOUNT_KEY = "HUAWEI_ACCOUNT";
    public static final String IS_BIND_HW_KEY = "IS_BIND_HW";

    public static final String IS_BIND_VK_KEY = "IS_BIND_VK";

    public static final String IS_BIND_TW_KEY = "IS_BIND_TW";

    public static final String EMAIL_NAME_KEY = "EMAIL_NAME";
    public static final String IS_BIND_EMAIL_KEY = "IS_BIND_EMAIL";

    public static final String IS_BIND_NAVER_KEY = "IS_BIND_NAVER";

    public static final String IS_BIND_GP_KEY = "IS_BIND_GP";

    public static final String IS_CONTINUE_KEY = "isContinue";
    /**
     * The four order-id keys are separate entries. None can stand in for another when reading or
     * building an order.
     */
    public static final String ORDER_ID_KEY = "orderId";
    public static final String SDK_ORDER_ID_KEY = "sdkOrderId";
    public static final String CO_ORDER_ID_KEY = "coOrderId";
    public static final String CP_ORDER_ID_KEY = "cpOrderId";
    public static final String MONEY_KEY = "money";

    public static final String ZA_STATE_KEY = "ZA_STATE";
    public static final String ANDROID_STATE_KEY = "ANDROID_STATE";
    public static final String ANDROID_TERMS_STATE_KEY = "ANDROID_TERMS_STATE";


    public static final String TA_LIST_KEY = "taList";


    /**
     * The lower-case "version" is distinct from VERSION_KEY's "VERSION".
     */
    public static final String VERSION_LOWER_KEY = "version";

    public static final String ORIGIN_USER_TYPE_KEY = "ORIGIN_USER_TYPE";

    // ban account
    public static final String ACCOUNT_BAN_KEY = "ACCOUNT_BAN";
    public static final String BAN_START_DATE_KEY = "BAN_START_DATE";
    public static final String BAN_REASON_KEY = "BAN_REASON";

    public static final String NEED_POPUP_KEY = "NEED_POPUP";
    public static final String CUSTOM_DIALOG_KEY = "CUSTOM_DIALOG";
    public static final String POPUP_BTN_URL_KEY = "POPUP_BTN_URL";
    public static final String POPUP_BTN_TEXT_KEY = "POPUP_BTN_TEXT";

    // 第三方登录相关
    public static final String THIRD_LOGIN_LIST_KEY = "thirdLoginList";

    public static final String SHOW_SDK_LOGO_KEY = "showSDKLogo";
}
