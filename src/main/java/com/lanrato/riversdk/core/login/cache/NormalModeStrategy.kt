/*
 * Reads the login cache from storage on every getCache call, keeping no memory copy, and waits at
 * most three seconds for the read. A loaded cache is accepted only if it is not expired and, when
 * a uniqueId is given, that id matches. An expired cache is also cleared from storage along the
 * way. Saves go straight to storage, and hasGuestLoginRecord always returns false.
 */
package com.lanrato.riversdk.core.login.cache

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.login.model.UserType
import java.util.concurrent.CancellationException
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * 常规模式的策略实现
 *
 */
class NormalModeStrategy : LoginStrategy {

    companion object {
        private const val TAG = "NormalModeStrategy"
    }

    private fun isValidCache(
        loginCache: LoginCache,
        appContext: Context,
        loginType: UserType,
        uniqueId: String
    ): Boolean {
        // Expiry is checked first, so an expired cache is cleared even when its uniqueId would not
        // match.
        if (loginCache.isExpired) {
            LogHelper.d(TAG, "The cache is expired!! Timestamp=${loginCache.cacheTimestamp}")
            LogHelper.d(TAG, "Current timestamp=${System.currentTimeMillis() / 1000}")
            // 缓存过期： 清除缓存.
            LoginCacheStorage.clearLoginCache(appContext, loginType)
        } else if (StringUtils.isNotEmpty(uniqueId) && uniqueId != loginCache.uniqueId) {
            LogHelper.d(TAG, "The cache login id does not match!! UniqueId=${loginCache.uniqueId}")
            LogHelper.d(TAG, "Current UniqueId=$uniqueId")
        } else {
            return true
        }
        return false
    }

    /**
     * This mode keeps no memory state, so it never reports a guest record.
     */
    override fun hasGuestLoginRecord() = false

    override fun getCache(context: Context, loginType: UserType, uniqueId: String): LoginCache? {
        val appContext = context.applicationContext ?: return null

        try {
            // The calling thread blocks on get for up to 3000 ms. A timeout or any exception is
            // logged and gives null, the same as having no cache.
            val cache = TaskExecutor.getInstance().submit(
                Callable {
                    LoginCacheStorage.getLoginCacheSync(appContext, loginType)
                },
                null).get(3000, TimeUnit.MILLISECONDS)

            return if (cache != null && isValidCache(cache, appContext, loginType, uniqueId)) cache else null

        } catch (e: TimeoutException) {
            LogHelper.exception(TAG, e)
        } catch (e: CancellationException) {
            LogHelper.exception(TAG, e)
        } catch (e: Exception) {
            LogHelper.exception(TAG, e)
        }
        return null
    }

    override fun saveCache(context: Context, loginType: UserType, currLoginCache: LoginCache) {
        // No in-memory copy is updated, so the next getCache reads this back from storage.
        LoginCacheStorage.saveLoginCache(context.applicationContext, currLoginCache)
    }
}
