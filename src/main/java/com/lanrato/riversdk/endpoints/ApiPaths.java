/*
 * Declares the relative endpoint paths, page routes and string keys the SDK uses as constants on
 * an interface that also inherits those of ApiEndpoints, so code that implements or refers to
 * ApiPaths reaches both sets through one name. Most values are module/action paths with no leading
 * slash, page routes name an HTML file followed by a hash fragment, and a few values are bare
 * lowercase tokens or keys rather than paths. Fields declared in an interface are implicitly
 * public, static and final, so the modifiers written here change nothing.
 */
package com.lanrato.riversdk.endpoints;

import com.lanrato.riversdk.core.constant.ApiEndpoints;

public interface ApiPaths extends ApiEndpoints{
    static final String installInfo = "install_info";
    static final String privacyPolicyPath = "center/servicePrivicy/privicy";
    static final String addServer = "add_server";
    /**
     * Unlike every other path in this interface it begins with a slash, so it combines differently
     * with whatever it is joined to.
     */
    static final String completionUrl = "/center/user_info/completion_url";
    static final String directLogin = "direct_login";
    /**
     * Page routes: the part after '#' is a client-side fragment that HTTP clients do not send to
     * the server, so the server sees only platform/passport.html and the '#/home' part selects the
     * view inside the page.
     */
    static final String passportHome = "platform/passport.html#/home";
    static final String sdkRegister = "register/sdk_register";
    static final String passportFindPwd = "platform/passport.html#/findPwd";
    static final String sdkLogin = "login/sdk_login";
    static final String storeSelect = "platform/store.html#/select";
    /**
     * Sign-in providers share one prefix across sdk_login, sdk_bind and sdk_unbind, e.g.
     * line/sdk_login, line/sdk_bind and line/sdk_unbind; the web_ variants further down exist only
     * for login and bind.
     */
    static final String facebookLogin = "facebook/sdk_login";
    static final String storePay = "platform/store.html#/pay";
    /**
     * Only the v2 login has a matching logout path under the same prefix.
     */
    static final String facebookLoginV2 = "facebook/sdk_login_v2";
    static final String passportInstallService = "platform/passport.html#/installService";
    static final String facebookLogoutV2 = "facebook/sdk_logout_v2";
    static final String riverSdkExecute = "river_sdk/execute";
    static final String googleLogin = "google/sdk_login";
    static final String psGif = "ps.gif";
    static final String dmmEmulatorLogin = "dmm_emulator_login/emulator_login";
    static final String gameMessageCollectToken = "game_message/collect_token";
    static final String migrateCode = "migrate_code";
    static final String gameMessageOpenTimes = "game_message/open_times";
    static final String twitterLogin = "twitter/sdk_login";
    static final String gameButtonClickCallback = "gameButton/clickCallback";
    static final String naverLogin = "naver/sdk_login";
    static final String gameButtonList = "gameButton/buttonList";
    static final String hwLogin = "hw_login/sdk_login";
    static final String webviewOpPull = "webview_op/pull";
    static final String lineLogin = "line/sdk_login";
    /**
     * privicyKey and serviceKey equal the last segments of privacyPolicyPath and
     * servicePolicyPath, so changing one side alone breaks that match.
     */
    static final String privicyKey = "privicy";
    static final String vkLogin = "vk/sdk_login";
    static final String serviceKey = "service";
    static final String emailLogin = "email_login/sdk_login";
    static final String vnPage = "vn.html";
    static final String emailLoginSendEbl = "email_login/send_ebl";
    static final String passportRegistProfile = "platform/passport.html#/registProfile";
    static final String autoLoginV2 = "auto_login_v2/sdk_login";
    static final String sdkInitCheckTca = "sdkInit/checkTca";
    static final String googleBind = "google/sdk_bind";
    static final String createCharacter = "create_character";
    static final String facebookBind = "facebook/sdk_bind";
    static final String termsPage = "platform/terms.html#/";
    static final String twitterBind = "twitter/sdk_bind";
    static final String hardwareReport = "hardware/report";
    static final String lineBind = "line/sdk_bind";
    static final String sdkStartup = "sdk/startup";
    static final String naverBind = "naver/sdk_bind";
    static final String webFacebookLogin = "web_facebook/sdk_login";
    static final String hwBind = "hw_login/sdk_bind";
    static final String webFacebookBind = "web_facebook/sdk_bind";
    static final String vkBind = "vk/sdk_bind";
    static final String webTwitterLogin = "web_twitter/sdk_login";
    static final String googleUnbind = "google/sdk_unbind";
    static final String webTwitterBind = "web_twitter/sdk_bind";
    static final String facebookUnbind = "facebook/sdk_unbind";
    static final String offlineUpload = "offline/upload";
    static final String twitterUnbind = "twitter/sdk_unbind";
    static final String lineUnbind = "line/sdk_unbind";
    static final String naverUnbind = "naver/sdk_unbind";
    static final String hwUnbind = "hw_login/sdk_unbind";
    /**
     * A key name rather than a path; the trailing 2 is part of the value.
     */
    static final String mobileOpenFlag = "isMobileOpen2";
    /**
     * Store purchases pair a submit path with a callback path under each store prefix; only
     * google_play also has Async variants, and one_store's callback is versioned as callback_v5.
     */
    static final String googlePlaySubmit = "google_play/submit";
    static final String googlePlaySubmitAsync = "google_play/submitAsync";
    static final String googlePlayCallback = "google_play/callback";
    static final String googlePlayCallbackAsync = "google_play/callbackAsync";
    /**
     * From here the list interleaves bare lowercase tokens such as superfastgame and gpassport,
     * which contain no slash and are not of the module/action form, with the store submit and
     * callback paths.
     */
    static final String superFastGame = "superfastgame";
    static final String oneStoreSubmit = "one_store/submit";
    static final String superGamesSky = "supergamesky";
    static final String oneStoreCallback = "one_store/callback_v5";
    static final String olGameVn = "olgamevn";
    static final String amazonSubmit = "amazon/submit";
    static final String xxzGlobal = "xxzglobal";
    static final String amazonCallback = "amazon/callback";
    static final String publisherBrand = "sampleplay";
    static final String dmmReciboSubmit = "dmm_recibo/submit";
    static final String vgm = "vgm";
    static final String dmmReciboCallback = "dmm_recibo/callback";
    static final String gPassport = "gpassport";
    static final String hmsSubmit = "hms/submit";
    static final String gSupport = "gsupport";
    static final String hmsCallback = "hms/callback";
    static final String gAbres = "gabres";
    static final String samsungSubmit = "samsung/submit";
    static final String gFbApps = "gfbapps";
    static final String samsungCallback = "samsung/callback";
    static final String gStore = "gstore";
    static final String dirLogin = "login/dirLogin";
    static final String gEventsApi = "geventsapi";
    static final String supportMyList = "platform/support.html#/mylist";
    static final String gCollectData = "gcollectdata";
    static final String startupLoginCv = "startup_login_cv";
    static final String gCollect = "gcollect";
    static final String gameVerify = "game_verify";
    static final String metadata = "metadata";
    /**
     * Sits beside privacyPolicyPath under center/servicePrivicy and ends in the value of
     * serviceKey.
     */
    static final String servicePolicyPath = "center/servicePrivicy/service";

}
