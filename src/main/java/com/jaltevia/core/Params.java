/*
 * Gathers the SDK-wide constants: share targets, platform tags, login types, notification types,
 * error and event codes, version numbers, lifecycle function ids, stored file names and purchase
 * types. Two string tables, CONSTVALUE and INTERFACE, are not literals but are filled from
 * JniInterface by init(). Other classes read CONSTVALUE by fixed index, RSAUtils when it is first
 * loaded and ResManager on each lookup. So init() has to finish before either is used, otherwise
 * they index a null array.
 */
package com.jaltevia.core;

public class Params {
    public static final boolean SWITCH_LOCALPUSH = false;

    /**
     * 分享类型
     */
    public static final int SHARE_FACEBOOK = 0;
    public static final int SHARE_MESSENGER = 1;

    /** 平台标签 */
    public static final int TAG_GOOGLE = 0;
    public static final int TAG_FACEBOOK = 1;
    /**
     * Tag values are not contiguous: 2 has no name here, and TAG_MAX below is 4.
     */
    public static final int TAG_MOPUB = 3;

    public static final int TAG_GOOGLE_SIGN_IN = 4;

    /**
     * Highest tag value, tied to TAG_GOOGLE_SIGN_IN. A new tag above 4 needs this changed too.
     */
    public static final int TAG_MAX = TAG_GOOGLE_SIGN_IN;

    /** 登录认证类型 */
    public static final int TYPE_GUEST_LOGIN = 1;  // 游戏用户体系认证
    public static final int TYPE_THIRD_LOGIN = 2;  // 三方用户体系认证

    // 通知类型
    public static final int NOTIFY_RESOURCE = 1;
    public static final int NOTIFY_ACTIVITY = 2;
    public static final int NOTIFY_STRENGTH = 3;
    public static final int NOTIFY_NORMAL = 4;

    /**
     * Equals the number of notification types above, which run from 1 to 4 rather than from 0.
     */
    public static final int COUNT_NOTIFYTYPE = 4;

    // 错误码
    public static final int CODE_CANCEL = 999;// 登录、支付、分享等被取消

    public static final int CODE_PARAMETERS_EMPTY = 493;//必须参数为空
    public static final int CODE_SERVER_ERROR = 500;

    public static final int CODE_EXCEPTION = 400;
    public static final int CODE_TIMEOUT = 408;
    public static final int CODE_USER_NOTFOUND = 494;

    public static final int CS_ANNOUNCEMENT = 1;
    public static final int CS_PAYFAIL = 2;

    // 游戏事件报送
    public static final int EVENT_CREATE_ROLE           = 1000;
    public static final int EVENT_LOGIN_GAME            = 1001;
    public static final int EVENT_LEVEL_UP              = 1002;
    public static final int EVENT_PAY                   = 1003;
    public static final int EVENT_USERGUIDE_START       = 1004;
    public static final int EVENT_USERGUIDE_COMPLETE    = 1005;
    public static final int EVENT_CASTLE_LEVELUP        = 1006;
    public static final int EVENT_COMPLETE_SEASON       = 1007;
    public static final int EVENT_FIVESTAR_HERO         = 1008;

    public static final int CODE_SAMEUSER               = 1099;
    public static final int CODE_NOGPSERVICE            = 1089;//Google Play Service有问题
    public static final int CODE_HAVEONE_NOTALLOW       = 1088;//已有邀请人，不能再加邀请
    public static final int CODE_INVALID_SIGNATURE             = 623;
    public static final int CODE_USER_HASBINDED               = 635;//用户已绑定
    public static final int CODE_USER_NOTBINDED               = 636;//用户没绑定,不能解绑
    public static final int CODE_LASTONE_NOTALLOW              = 637;//最后一个账号，不能解绑
    public static final int CODE_ILLEGALCODE                  = 638;//邀请码非法
    public static final int CODE_SAMEUSERCODE                 = 639;//与自已的邀请码重复
    public static final int CODE_HASINVITED                   = 640;//已经有邀请人

    public final static int SDK_MAJOR_VERSION = 2;//主版本号
    public final static String SDK_SMALLVERSION = "";//小版本号
    public final static int SO_VERSION = 3;

    /**
     * Null until init() runs. Afterwards slot 0 stays null and slots 1 to count+1 hold strings
     * fetched from native code.
     */
    public static String[] CONSTVALUE;
    /** 接口文件 */
    public static String[] INTERFACE;
    public final static int JAR_VERSION = 82;//jar包版本号
    public static final int DB_VERSION = 8;//db版本升级使用
    public static final int FUNC_ONCREATE = 1;
    public static final int FUNC_INITACT = 2;
    public static final int FUNC_ONRESUME = 3;
    public static final int FUNC_ONNEWINTENT = 4;
    public static final int FUNC_ONSTART = 5;

    public static final String NULLSTR = "";
    public static final String FILE_SP_PAY = "KarmaGPV3Pay";
    public static final String FILE_SP_INVITE_WEB = "KarmaInviteWeb";
    public static final String FILE_SP_INVITE_ADJUST = "KarmaInviteAdjust";

    public static final String PAYFAIL_ICON_NEWINTENT = "Icon GoBack Game";
    public static final String PAYFAIL_KILL_PROCESS = "Kill Process";

    public static final String PAYTYPE_INAPP = "inapp";
    public static final String PAYTYPE_SUBS = "subs";
    public static final long TIME_RETRY_INTERVAL = 120000;

    /** 静态初始化 */
    public static synchronized void init(){
        // Both arrays get two slots more than the native counts. Example: a string count of 3
        // gives length 5; the loop below asks for indices 1 to 4, and index 0 is never set. The
        // method is synchronized, so concurrent calls run one after another, and a repeat call
        // rebuilds both arrays.
        int stringLength = JniInterface.getInstance().getFinalStringCount() + 2;
        int interfaceLength = JniInterface.getInstance().getInterfaceCount() + 2;
        Params.CONSTVALUE = new String[stringLength];
        Params.INTERFACE = new String[interfaceLength];
        // Starts at 1, so the arrays are 1-based: index i here is the same i passed to
        // getFinalString.
        for (int i = 1; i < stringLength; i++)
        {
            Params.CONSTVALUE[i] = JniInterface.getInstance().getFinalString(i);
        }
        for (int i = 1; i < interfaceLength; i++)
        {
            Params.INTERFACE[i] = JniInterface.getInstance().getInterfaces(i);
        }
    }

}
