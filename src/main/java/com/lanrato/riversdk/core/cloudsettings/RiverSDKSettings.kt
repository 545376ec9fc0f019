package com.lanrato.riversdk.core.cloudsettings

/**
 * Every flag is a nullable String rather than a Boolean, so callers must parse it and handle null.
 * Because fields are var, changing one also changes equals and hashCode.
 */
data class RiverSDKSettings(
    var allowCloseLoginView: String?,//是否显示可关闭
    var showSDKLogo: String?,//是否显示SDK logo
    var showBillingErrorDialog: String?,//是否弹窗显示支付错误信息
    var openSDKUpdate: String?,//是否开启更新
    var showNotificationDialog: String?,//是否显示通知
    var userMode: String?,//user mode
    var appLanguage: String?,//语言
    var thirdLoginList: List<String>?,//第三方列表
    var showPreLoginView: String?,//是否显示预登录窗口
    var showWelcomeDialog: String?,//是否显示欢迎窗口
    var playPointsProductIds: String?,// play points 商品id
    var giftCardProductIds: String?,// gift card 商品id
    var preRegisterProductId: String?,// pre-register 预注册商品id
    var koreaAgeLevel: String?,// korea 年龄等级
    var brandTLD: String?,// 品牌TLD
    var brandSLD: String?,// 品牌SLD
    var userCenterTag: String?,// 用户中心tag
    var reportEventBlockUrlPaths: String?,// 上报黑名单url路径
    var reportEventAllowUrlPaths: String?,// 上报白名单url路径
    var collectPPAction: String? //是否收集PP行为
) {
}
