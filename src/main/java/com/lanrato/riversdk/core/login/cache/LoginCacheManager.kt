/*
 * Holds the app context and one LoginStrategy, picked from a stored leisure-mode flag, and
 * forwards cache reads, saves and guest checks to it. initialize must run first. Until it does,
 * getCache returns null, saveCache does nothing and hasGuestLoginRecord is false. Later initialize
 * calls keep the first context and strategy, so a changed flag does not switch the strategy.
 */
package com.lanrato.riversdk.core.login.cache

import android.content.Context
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.CoreSdk
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.constants.CallLoginType
import java.util.HashMap

internal object LoginCacheManager {

    private var applicationContext: Context? = null
    private var strategy: LoginStrategy? = null

    fun delCacheByLoginType(
        context: Context?,
        loginType: UserType
    ) {
        context?.let {
            // Storage is deleted even if no strategy exists yet. A null context skips both steps.
            LoginCacheStorage.deleteLoginCache(it.applicationContext, loginType)
            strategy?.delCache(loginType)

        }
    }

    fun getCache(loginType: UserType?, uniqueId: String?): LoginCache? {
        // A null uniqueId returns null, but an empty one reaches the strategy, where it matches
        // any cache.
        if (loginType == null || uniqueId == null) return null

        val appContext = applicationContext ?: return null
        return strategy?.getCache(appContext, loginType, uniqueId)
    }

    fun hasGuestLoginRecord() = strategy?.hasGuestLoginRecord() ?: false

    fun initialize(context: Context?) {
        applicationContext = applicationContext ?: context?.applicationContext

        // Built only once a context is known. A first call with a null context leaves both fields
        // null, so a later call can still set them.
        strategy = strategy ?: applicationContext?.run {
            if (isOpenLeisureMode()) {
                LeisureModeStrategy(this)
            } else {
                NormalModeStrategy()
            }
        }
    }

    fun isOpenLeisureMode(): Boolean {
        return CoreSdk.getInstance().preferences.getBoolData("RiverSDK.OpenLeisureMode", false)
    }

    fun reportEvent(uniqueId: String?, loginType: UserType?, error: String?, cache: LoginCache?) {
        // Nothing is sent without a loginType and a cache. A null uniqueId is sent as an empty
        // uid, and a null error becomes the text "null" through the string template.
        if (loginType == null || cache == null) return
        val map = HashMap<String, Any>().apply {
            put("uid", uniqueId ?: "")
            put("cacheTime", cache.cacheTimestamp)
            put("reason", "$error")
            put("offlineLogin", "1")
            put("loginType", CallLoginType.get(loginType))
        }
        RiverDataMonitor.getInstance().trackUseLoginCache("custom_login_cache", map)
    }

    fun saveCache(loginType: UserType?, currLoginCache: LoginCache?) {
        if (loginType == null || currLoginCache == null) return
        val appContext = applicationContext ?: return

        strategy?.saveCache(appContext, loginType, currLoginCache)
    }
}
