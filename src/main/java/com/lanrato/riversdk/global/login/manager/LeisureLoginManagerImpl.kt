/*
 * Routes login requests either to a live request or to a cached login result, choosing by user
 * type and by whether the network is up. autoLogin works out a user type from the saved one and
 * passes it to doLoginAction. doLoginAction sends offline calls to handleNetworkInvalidedLogin and
 * online calls to chooseLoginOrReportAction. Both offline recovery and failed Facebook requests
 * read LoginCacheManager, answer the caller with handleCallbackSuccess from the cached result, and
 * then report a cache event. Facebook login and logout build signed parameter bundles and send
 * them through HttpClient. State is shared only through singletons such as UserTypeStore,
 * UserSession, DataStore and the CoreSdk options.
 */
package com.lanrato.riversdk.global.login.manager

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.encrypt.EncryptUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.NetworkUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.callback.ApiCallback
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.datastore.DataStore
import com.lanrato.riversdk.core.login.cache.LoginCacheManager
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.CoreSdk
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.UserSession
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.HttpClient
import com.lanrato.riversdk.endpoints.ApiPaths
import com.lanrato.riversdk.storage.UserTypeStore
import com.lanrato.riversdk.global.login.view.WelcomeDialog
import com.lanrato.riversdk.platform.PlatformUtils
import com.lanrato.riversdk.url.UrlManager
import com.lanrato.riversdk.request.LoginRequestCallback

import java.util.HashMap

import org.json.JSONObject

class LeisureLoginManagerImpl : BaseLoginManager() {

    companion object {
        private const val TAG = "LeisureLoginManagerImpl"
    }

    /**
     * Handles the online case. Anonymous users go to directLogin. Facebook users are tracked first
     * and then sent to auth. Any other type, including null, falls into an empty branch.
     */
    private fun chooseLoginOrReportAction(activity: Activity?, loginType: UserType?, dataBundle: DataBundle?, callback: ResultCallback<Map<String, String>>?) {
        LogHelper.i(TAG, "chooseLoginOrReportAction")
        when (loginType) {
            UserType.ANYNOMOUS_TYPE -> directLogin(activity, callback)
            UserType.FACEBOOK_TYPE -> {
                // An empty Bundle stands in when no DataBundle is given, so the Facebook path
                // never fails just because the caller passed null.
                val bundle: Bundle? = if (dataBundle == null) Bundle() else dataBundle.data
                trackAuth(UserType.FACEBOOK_TYPE)
                auth(activity, UserType.FACEBOOK_TYPE, bundle, callback)
            }
            else -> {}
        }
    }

    /**
     * Handles the offline case. Anonymous users look up their cache by the device uniqueId.
     * Facebook first re-authenticates the current account with AUTH_MODE_CURRENT to learn its
     * userId, and then looks up that account's cache. Other types are reported as a user cancel
     * with code -1.
     */
    private fun handleNetworkInvalidedLogin(
        activity: Activity?,
        loginType: UserType?,
        dataBundle: DataBundle?,
        errorCode: Int,
        msg: String,
        callback: ResultCallback<Map<String, String>>?
    ) {
        LogHelper.i(TAG, "handleNetworkInvalidedLogin")
        val context = activity?.applicationContext
        when (loginType) {
            UserType.ANYNOMOUS_TYPE -> handleLoginCache(
                activity,
                loginType,
                CoreSdk.getInstance().uniqueId(),
                dataBundle,
                errorCode,
                msg,
                callback
            )
            UserType.FACEBOOK_TYPE -> {
                val bundle: Bundle? = if (dataBundle == null) Bundle() else dataBundle.data
                requestAuthFacebookApi(
                    activity,
                    AUTH_MODE_CURRENT,
                    bundle,
                    object : ResultCallback<Map<String, String>> {
                        // Reports the original network error (errorCode and msg from the caller),
                        // not the auth statusCode, so the caller still sees it as a connectivity
                        // failure.
                        override fun onError(statusCode: Int, errorMsg: String?) {
                            callback?.onError(errorCode, msg)
                        }

                        // An auth failure is shown to the caller as a user cancel with code -1,
                        // whatever statusCode it carried.
                        override fun onFailure(statusCode: Int, errorMsg: String?) {
                            val userCancelMsg = ResourceUtils.getString(context, "r1_user_cancel")
                            callback?.onFailure(-1, userCancelMsg)
                        }

                        // If serverParams has no "userId", null is passed as the cache key.
                        override fun onSuccess(statusCode: Int, serverParams: Map<String, String>?) {
                            //授权成功后，使用对应账号的缓存登录
                            handleLoginCache(
                                activity,
                                loginType,
                                serverParams?.get("userId"),
                                dataBundle,
                                errorCode,
                                msg,
                                callback
                            )
                        }
                    }
                )
            }
            else -> {
                val userCancelMsg = ResourceUtils.getString(context, "r1_user_cancel")
                callback?.onFailure(-1, userCancelMsg)
            }
        }
    }

    /**
     * Copies six fields from the cached result's "data" object into the request entity, mapping
     * upper-case JSON keys to camelCase keys, e.g. "LOGIN_ACCOUNT" becomes loginAccount. It then
     * stores the entity under "login". A missing field becomes an empty string through optString.
     */
    private fun saveLoginCacheEntry(
        loginResult: JSONObject,
        entity: RequestEntity?
    ) {
        LogHelper.i(TAG, "saveLoginCacheEntry")
        val data = loginResult.optJSONObject("data")
        if (data != null && entity != null) {
            entity.put("uid", data.optString("UID"))
            entity.put("loginAccount", data.optString("LOGIN_ACCOUNT"))
            entity.put("pid", data.optString("PID"))
            entity.put("originUserType", data.optString("ORIGIN_USER_TYPE"))
            entity.put("registerTime", data.optString("REGISTER_TIME"))
            entity.put("remark", data.optString("REMARK"))
        }
        //请求参数中含有令牌与签名，不输出到日志
        LogHelper.d(TAG, "saveLoginCacheEntry: hasEntity=" + (entity != null))
        // Runs even when data or entity is null, so the "login" slot is overwritten in every case.
        DataStore.getInstance().put("login", entity)
    }

    /**
     * Example: a saved value of "" or NULL_TYPE becomes ANYNOMOUS_TYPE. MIGRATE_CODE also becomes
     * anonymous, and that change is saved. Any other saved value is passed through as converted.
     */
    override fun autoLogin(activity: Activity?, callback: ResultCallback<Map<String, String>>?) {
        LogHelper.i(TAG, "autoLogin")
        val localSaveUserType = UserTypeStore.getInstance().getSavedUserType(activity)
        var userType = UserType.toUserType(localSaveUserType)
        if (StringUtils.isEmpty(localSaveUserType)
            || UserType.NULL_TYPE.toString() == localSaveUserType
        ) {
            //1、本地没有保存用户类型，则为游客服登录
            userType = UserType.ANYNOMOUS_TYPE
        } else {
            if (userType == UserType.MIGRATE_CODE) {
                //3、非登录类型，暂未迁移类型，则为游客服登录
                userType = UserType.ANYNOMOUS_TYPE
                // Saving here means later starts read ANYNOMOUS_TYPE directly and no longer go
                // through the MIGRATE_CODE branch.
                UserTypeStore.getInstance().saveUserType(activity, userType)
            }
        }

        // A null bundle means no FB_EXTEND_PERMISSIONS flag is stored, and the Facebook branch
        // gets an empty Bundle.
        doLoginAction(activity, userType, null, callback)
    }

    //登录的门面实现
    override fun doLoginAction(
        activity: Activity?,
        loginType: UserType?,
        dataBundle: DataBundle?,
        callback: ResultCallback<Map<String, String>>?
    ) {
        LogHelper.i(TAG, "doLoginAction")
        // The option defaults to false. It is written into the caller's bundle so that auth can
        // read it later; with a null bundle it is dropped.
        val extendPermissions = CoreSdk.getInstance().options().getBoolData("RiverSDK.FB.ExtendPermissions", false)
        dataBundle?.putBoolData("FB_EXTEND_PERMISSIONS", extendPermissions)
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            LogHelper.i(TAG, "doLoginAction no network, handleNetworkInvalidedLogin")
            //1、当前没有网络
            val errorMsg = ResourceUtils.getString(activity, "g1_network_error_notice")
            // 10001 is the code used here for network errors. The Facebook request's error path
            // passes the same code to handleCallbackNetError.
            handleNetworkInvalidedLogin(activity, loginType, dataBundle, 10001, errorMsg, callback)
        } else {
            //2、当前网络正常
            LogHelper.i(TAG, "doLoginAction chooseLoginOrReportAction")
            chooseLoginOrReportAction(activity, loginType, dataBundle, callback)
        }

    }

    //网络错误时、使用旧缓存登录
    override fun handleCallbackNetError(
        activity: Activity?, type: UserType?, uniqueId: String?,
        requestEntity: RequestEntity?, errorCode: Int, errorMsg: String?, callback: ResultCallback<Map<String, String>>?
    ) {
        // Checks run in a fixed order: first the option switch (default true), then the
        // MIGRATE_CODE exclusion, then the cache lookup. Each earlier exit returns errorCode and
        // errorMsg unchanged through onError. On a cache hit, the entity is filled before
        // handleCallbackSuccess runs. Unlike handleLoginCache, no refresh request follows.
        LogHelper.i(TAG, "handleCallbackNetError")
        //1、发生网络错误后进行缓存登录:根据开关判断是否使用缓存：默认使用缓存
        if (!CoreSdk.getInstance().options().getBoolData("RiverSDK.OpenLoginCache", true)) {
            LogHelper.d(TAG, "handleCallbackNetError use cache not open!!")
            callback?.onError(errorCode, errorMsg)
            return
        }

        //迁移码类型不使用缓存登录
        if (type == UserType.MIGRATE_CODE) {
            callback?.onError(errorCode, errorMsg)
            return
        }

        //2、读取本地缓存
        LoginCacheManager.getCache(type, uniqueId)?.let {
            //3、保存当前登录的最新信息
            saveLoginCacheEntry(it.loginResult, requestEntity)

            //3、有缓存数据： 缓存登录 -- 重用登录结果
            LogHelper.d(TAG, "use cache:" + StringUtils.safeToString(it))
            // Passes the extra true argument that the Facebook success callback leaves out, and
            // uses the cached userType rather than the requested one.
            handleCallbackSuccess(activity, it.userType, uniqueId, it.loginResult, true, callback)
            // Reported only after the caller has been answered from the cache.
            LoginCacheManager.reportEvent(uniqueId, type, errorMsg, it)
        } ?: run {
            //3、无缓存数据
            callback?.onError(errorCode, errorMsg)
        }
    }

    //通过缓存登录：如果有登录缓存信息，直接使用缓存数据进行登录并上报
    fun handleLoginCache(
        activity: Activity?,
        type: UserType?,
        uniqueId: String?,
        bundle: DataBundle?,
        errorCode: Int,
        errorMsg: String?,
        callback: ResultCallback<Map<String, String>>?
    ) {
        // Used by the offline path. Unlike handleCallbackNetError, it skips the OpenLoginCache
        // switch, the MIGRATE_CODE check and saveLoginCacheEntry. On a hit it answers the caller
        // from the cache and then starts a refresh. On a miss it returns the caller's errorCode
        // and errorMsg.
        LogHelper.d(
            TAG,
            "handleLoginCache activity=$activity type=$type uniqueId=$uniqueId bundle=$bundle errorCode=$errorCode errorMsg=$errorMsg callback=$callback"
        )
        LogHelper.i(TAG, "handleLoginCache")
        //1、读取本地缓存
        LoginCacheManager.getCache(type, uniqueId)?.let {
            val loginResult = it.loginResult

            //3、有缓存数据： 缓存登录 -- 重用登录结果
            LogHelper.d(TAG, "use cache:" + StringUtils.safeToString(it))
            handleCallbackSuccess(activity, it.userType, uniqueId, loginResult, true, callback)
            LoginCacheManager.reportEvent(uniqueId, type, errorMsg, it)

            //3、通过网络请求使用最新数据刷新缓存
            chooseLoginOrReportAction(activity, type, bundle, null)
        } ?: run {
            //3、无缓存数据
            callback?.onError(errorCode, errorMsg)
        }
    }

    /**
     * Tracking always records code 10002, whatever the code argument is. The outcome is then
     * chosen from the server's data. The user type used here is read from UserTypeStore, not taken
     * from the userType parameter.
     */
    override fun loginFailedCallback(
        activity: Activity?, userType: UserType, isRegister: Boolean, code: Int, msg: String?,
        data: JSONObject?, callback: ResultCallback<Map<String, String>>
    ) {
        if (isRegister) {
            RiverDataMonitor.getInstance().trackRegisterFailed(
                10002,
                msg
            )
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(
                userType,
                10002,
                msg
            )
            // A second tracking overload records the same failure with the "request_login_api"
            // step label.
            RiverDataMonitor.getInstance().trackLoginFailed(
                userType,
                "request_login_api",
                10002,
                msg
            )
        }

        // All exits below report through this wrapped callback, never the raw one.
        val handleFailResultCallback = getHandleFailResultCallback(code, msg, data, callback)
        data?.let {
            // optString returns "" for a missing key, so an absent ERROR_CODE or ERROR_CODE_V2
            // never matches and falls through to the generic failure.
            val errorCode = it.optString("ERROR_CODE")
            val savedUserType = UserTypeStore.getInstance().getSavedUserType(activity)
            val rawUserType = UserType.toUserType(savedUserType)
            //1、ERROR_CODE 为 1 且为三方平台登录
            if ("1" == errorCode && PlatformUtils.isThirdPlatLogin(rawUserType)) {
                // Returns early so the ERROR_CODE_V2 handling does not also run for the same
                // response.
                handleLoginErrorCode1(activity, rawUserType, handleFailResultCallback)
                return
            }

            //2、ERROR_CODE_V2 为 200：三方平台账号请求失败
            val errorCodeV2 = it.optString("ERROR_CODE_V2")
            // Read before it is cleared, so the flag passed on reflects the state at the time of
            // failure. Example: pending true is cleared, and false is passed as the third
            // argument.
            val isThirdRequest = UserTypeStore.getInstance().isThirdLoginPending(activity)
            if ("200" == errorCodeV2) {
                if (isThirdRequest) {
                    UserTypeStore.getInstance().setThirdLoginPending(activity, false)
                }

                handleThirdTypeRequestFailed(
                    activity,
                    rawUserType,
                    !isThirdRequest,
                    msg,
                    handleFailResultCallback
                )
            } else {
                //3、 其他错误 -- 回调失败
                if (code == -900209 && rawUserType == UserType.NORMAL_TYPE) {
                    //清除玩家状态
                    LoginStateManager.getInstance().clearLoginState(activity)
                }
                handleFailResultCallback.onFailure(0, msg)
            }
        } ?: run {
            // Null data skips every classification and fails with code 0.
            handleFailResultCallback.onFailure(0, msg)
        }
    }

    /**
     * Logout continues if a guest login record exists or the network is up. With a record, the
     * anonymous relogin can succeed offline from the cache. The context must be an Activity or
     * null for the cast below to succeed.
     */
    override fun logout(
        context: Context?,
        userType: UserType?,
        callback: ResultCallback<Map<String, String>>?
    ) {
        LogHelper.i(TAG, "logout")
        val hasRecord = LoginCacheManager.hasGuestLoginRecord()
        if (hasRecord || NetworkUtils.isNetworkAvailable(context)) {
            //1、清理数据：登录态恢复到匿名登录态
            platformLogout(context, userType, null)

            //2、注销本地登录缓存，重新以匿名用户进行登录
            doLoginAction(context as Activity?, UserType.ANYNOMOUS_TYPE, null,
                object : ResultCallback<Map<String, String>> {
                    override fun onError(statusCode: Int, errorMsg: String?) {
                        callback?.onError(statusCode, errorMsg)
                    }

                    override fun onFailure(statusCode: Int, errorMsg: String?) {
                        callback?.onFailure(statusCode, errorMsg)
                    }

                    override fun onSuccess(statusCode: Int, serverParams: Map<String, String>?) {
                        val newParams =
                            LoginStateManager.getInstance().processServerParams(serverParams)
                        callback?.onSuccess(statusCode, newParams)
                    }
                })
        } else {
            LogHelper.i(TAG, "NOT exist Guest Login Record&Network inValid")
            val errorMsg = ResourceUtils.getString(context, "g1_network_error_notice")
            // Fails with code 0 and the network notice; no platform logout is attempted.
            callback?.onFailure(0, errorMsg)
        }
    }

    /**
     * 请求Facebook登录接口
     */
    override fun requestServerForFacebook(
        activity: Activity?, userId: String?, accessToken: String?,
        businessToken: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback<Map<String, String>>?
    ) {
        // The sign covers appId, businessToken, accessToken, uid, gameCode, timeStamp and
        // SECRETKEY, in that order. gameId and autoLoginId are sent but not signed. Null values
        // enter Kotlin string templates as the text "null".
        LogHelper.i(TAG, "requestServerForFacebook")
        // 设置loginType
        UserSession.getInstance().setLoginType("fb")
        val timeStamp = TimeUtils.timeStamp()
        val appId = CoreSdk.getInstance().gameInfo().getStringData("FACEBOOK_APP_ID")
        val gameCode = CoreSdk.getInstance().gameInfo().getStringData("GAMECODE")
        val gameId = CoreSdk.getInstance().gameInfo().getStringData("PRODUCTID")
        val uid = UserSession.getInstance().userId()
        val autoLoginId = getCompatibleLoginId(activity)

        val sign = EncryptUtils.encrypt("$appId$businessToken$accessToken$uid$gameCode$timeStamp${CoreSdk.getInstance().gameInfo().getStringData("SECRETKEY")}")

        val bundle = Bundle()
        bundle.putString("autoLoginId", autoLoginId)
        bundle.putString("uid", uid)
        bundle.putString("accessToken", accessToken)
        bundle.putString("appId", appId)
        bundle.putString("businessToken", businessToken)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("gameCode", gameCode)
        bundle.putString("gameId", gameId)
        bundle.putString("sign", sign)

        // The same entity goes to the error path, where a cache hit writes the cached account
        // fields into it.
        val entity = RequestEntity.obtain(bundle)

        val requestUrl = UrlManager.getInstance().getUrl(1, ApiPaths.facebookLoginV2)

        val httpInterface = object : ApiCallback<JSONObject>() {
            override fun callbackSuccess(result: JSONObject?) {
                // Keyed by the Facebook userId argument, not the session uid that was sent.
                handleCallbackSuccess(activity, UserType.FACEBOOK_TYPE, userId, result, callback)
            }

            override fun callbackError(error: String) {
                // Request errors reuse the network-error code 10001, so a failed Facebook request
                // can fall back to the cache.
                handleCallbackNetError(activity, UserType.FACEBOOK_TYPE, userId, entity, 10001, error, callback)
            }
        }

        HttpClient.getInstance().request(activity, requestUrl, entity, false, LoginRequestCallback(UserType.FACEBOOK_TYPE, httpInterface))
        // Runs right after the request is handed to HttpClient, whatever its outcome.
        trackRequestLogin(UserType.FACEBOOK_TYPE)
    }

    /**
     * 请求Facebook登出接口
     */
    override fun requestServerLogoutFacebook(activity: Activity?, callback: ResultCallback<Map<String, String>>?) {
        // The sign covers uid, loginId, client key, client secret, gameCode, timeStamp and
        // SECRETKEY, in that order. The client key and secret are signed but not sent.
        LogHelper.i(TAG, "requestServerLogoutFacebook")
        // The application context is captured now and later used by clearLoginInfo.
        val context = activity?.applicationContext
        UserSession.getInstance().setLoginType("fb")
        val timeStamp = TimeUtils.timeStamp()
        val riverFacebookClientKey = CoreSdk.getInstance().clientKey()
        val riverFacebookClientSecret = CoreSdk.getInstance().clientSecret()
        val gameId = CoreSdk.getInstance().gameInfo().getStringData("PRODUCTID")
        val gameCode = CoreSdk.getInstance().gameInfo().getStringData("GAMECODE")
        val uid = UserSession.getInstance().userId()

        val loginId = getCompatibleLoginId(activity)
        val sign = EncryptUtils.encrypt("$uid$loginId$riverFacebookClientKey$riverFacebookClientSecret$gameCode$timeStamp${CoreSdk.getInstance().gameInfo().getStringData("SECRETKEY")}")

        val params = Bundle()
        params.putString("uid", uid)
        params.putString("loginId", loginId)
        params.putString("timeStamp", timeStamp)
        params.putString("gameId", gameId)
        params.putString("gameCode", gameCode)
        params.putString("sign", sign)

        val entity = RequestEntity.obtain(params)

        val requestUrl = UrlManager.getInstance().getUrl(1, ApiPaths.facebookLogoutV2)

        val httpInterface = object : ApiCallback<JSONObject>() {
            override fun callbackSuccess(result: JSONObject?) {
                // A null result calls no callback at all.
                if (result != null) {
                    // optInt gives 0 when "result" is missing, so such a response counts as a
                    // failure. Only 1 clears the login info.
                    val resultCode = result.optInt("result")
                    val msg = result.optString("msg")
                    val serverParams = HashMap<String, String>()
                    serverParams.put("msg", msg)

                    if (resultCode == 1) {
                        clearLoginInfo(context)
                        callback?.onSuccess(1, serverParams)
                    } else {
                        callback?.onFailure(0, msg)
                    }
                }
            }

            override fun callbackError(error: String) {
                callback?.onError(0, error)
            }
        }
        HttpClient.getInstance().request(activity, requestUrl, entity, true, LoginRequestCallback(UserType.FACEBOOK_TYPE, httpInterface))
    }

    /**
     * Left empty, so no welcome dialog is shown and the callback is never called.
     */
    override fun showWelcomeToast(activity: Activity?, callback: WelcomeDialog.Callback?) {}
}
