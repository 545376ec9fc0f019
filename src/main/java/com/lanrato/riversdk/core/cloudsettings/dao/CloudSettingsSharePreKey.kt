/*
 * Gathers the string keys under which settings are stored, each key's string being the same as its
 * constant name. Changing a string stops lookups from finding values already stored under the old
 * key.
 */
package com.lanrato.riversdk.core.cloudsettings.dao

/**
 * 所有SP中的KEY在此统一管理
 */
interface CloudSettingsSharePreKey {

    /**
     * Kept in a companion object so callers reach the keys as CloudSettingsSharePreKey.NAME
     * without implementing the interface. Every entry is a const val, which Kotlin inlines at each
     * use site, so callers must be recompiled when a string changes.
     */
    companion object {
        /**
         * 控制Login界面是否允许被关闭
         */
        const val RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW = "RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW"

        /**
         * 是否打开SDK更新
         */
        const val RIVERSDK_OPEN_SDK_UPDATE = "RIVERSDK_OPEN_SDK_UPDATE"

        /**
         * 展示Logo控制
         */
        const val RIVERSDK_SHOW_SDK_LOGO = "RIVERSDK_SHOW_SDK_LOGO"

        /**
         * 展示登录的前置界面的控制
         */
        const val RIVERSDK_SHOW_PRE_LOGIN_VIEW = "RIVERSDK_SHOW_PRE_LOGIN_VIEW"

        /**
         * 是否显示welcome back提示
         */
        const val RIVERSDK_SHOW_WELCOME_DIALOG = "RIVERSDK_SHOW_WELCOME_DIALOG"

        /**
         * 是否展示通知提示
         */
        const val RIVERSDK_SHOW_NOTIFICATION_DIALOG = "RIVERSDK_SHOW_NOTIFICATION_DIALOG"

        /**
         * 控制是否收集PP Action；
         */
        const val RIVERSDK_COLLECT_PPACTION = "RIVERSDK_COLLECT_PPACTION"

        /**
         * 用户中心标记
         */
        const val RIVERSDK_USERCENTER_TAG = "RIVERSDK_USERCENTER_TAG"

        /**
         * 礼品卡配置
         */
        const val RIVERSDK_GIFTCARD_PRODUCTIDS = "RIVERSDK_GIFTCARD_PRODUCTIDS"

        /**
         * 是否展示billing error弹窗
         */
        const val RIVERSDK_SHOW_BILLING_ERROR_DIALOG = "RIVERSDK_SHOW_BILLING_ERROR_DIALOG"

        /**
         * 应用语言
         */
        const val RIVERSDK_APP_LANGUAGE = "RIVERSDK_APP_LANGUAGE"

        /**
         * 服务品牌
         */
        const val RIVERSDK_BRAND = "RIVERSDK_BRAND"

        /**
         * These two keys carry no doc comment. Like the rest, each stores under a string equal to
         * its constant name.
         */
        const val RIVERSDK_BRAND_SLD = "RIVERSDK_BRAND_SLD"
        const val RIVERSDK_BRAND_TLD = "RIVERSDK_BRAND_TLD"

        /**
         * 是否开启登录缓存
         */
        const val RIVERSDK_OPEN_LOGIN_CACHE = "RIVERSDK_OPEN_LOGIN_CACHE"

        /**
         * Facebook的登录方式; loginType
         */
        const val FACEBOOK_LOGIN_TYPE = "FACEBOOK_LOGIN_TYPE"

        /**
         * Twitter的登录方式; loginType
         */
        const val TWITTER_LOGIN_TYPE = "TWITTER_LOGIN_TYPE"

        /**
         * 用户模式
         */
        const val RIVERSDK_USER_MODE = "RIVERSDK_USER_MODE"

        /**
         * 韩国年龄分级
         */
        const val RIVERSDK_KOREA_AGE_LEVEL = "RIVERSDK_KOREA_AGE_LEVEL"

        /**
         * PlayPoints商品ID
         */
        const val RIVERSDK_PLAYPOINTS_PRODUCTIDS = "RIVERSDK_PLAYPOINTS_PRODUCTIDS"

        /**
         * 预注册商品ID
         */
        const val RIVERSDK_PREREGISTER_PRODUCTID = "RIVERSDK_PREREGISTER_PRODUCTID"

        /**
         *  三方登录渠道
         */
        const val RIVERSDK_THIRD_LOGIN_LIST = "RIVERSDK_THIRD_LOGIN_LIST"

        /**
         *  上报URL的黑名单
         */
        const val RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS = "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS"

        /**
         *  上报URL的白名单
         */
        const val RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS = "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS"

        /**
         * These constants are only key names, not the stored values. Renaming a string leaves any
         * value saved under the old name unreachable.
         */
        const val TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY"
        const val TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET"

    }
}
