/*
 * Serves login caches from an in-memory map keyed by UserType, filled in the background at
 * construction and updated by saveCache, with no expiry check. getCache reads the map first; on a
 * miss it does a storage read that blocks for at most three seconds. A cache found that way is not
 * put into the map, so each later miss reads storage again. Only uniqueId is checked.
 * hasGuestLoginRecord looks only at the map, so it reports false until the initial load or a save
 * has added the anonymous entry.
 */
package com.lanrato.riversdk.core.login.cache

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.login.model.UserType
import java.util.concurrent.CancellationException
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * 休闲模式的缓存策略：
 *    缓存加载到内存中，不校验缓存是否过期。
 */
class LeisureModeStrategy(context: Context) : LoginStrategy {

    companion object {
        private const val TAG = "LeisureModeStrategy"
    }

    /**
     * A concurrent map, because the background loader and callers on other threads use it at the
     * same time.
     */
    private val loginCacheMap: MutableMap<UserType, LoginCache> by lazy {
        ConcurrentHashMap<UserType, LoginCache>()
    }

    init {
        // The constructor returns before the map is filled; until then getCache falls back to
        // createAndRetrieveCache.
        TaskExecutor.getInstance().executeOnInit(Runnable { initLoginCache(context) })
    }

    private fun createAndRetrieveCache(
        appContext: Context,
        loginType: UserType
    ): LoginCache? {
        try {
            // Blocks the caller up to 3000 ms. A timeout, cancellation, any other exception, or a
            // null from submit all give null, just as when no cache is stored.
            return TaskExecutor.getInstance().submit(
                Callable { LoginCacheStorage.getLoginCacheSync(appContext, loginType) },
                null
            )?.get(3000, TimeUnit.MILLISECONDS)
        } catch (e: TimeoutException) {
            LogHelper.exception(TAG, e)
        } catch (e: CancellationException) {
            LogHelper.exception(TAG, e)
        } catch (e: Exception) {
            LogHelper.exception(TAG, e)
        }
        return null
    }


    /**
     * 初始化登录缓存
     */
    private fun initLoginCache(context: Context) {
        // Types with no stored cache stay absent, so containsKey means a record was loaded or
        // saved. A cache saved while this runs is newer and is kept.
        UserType.values().forEach {
            val cache = LoginCacheStorage.getLoginCacheSync(context, it)
            if (cache != null) {
                loginCacheMap.putIfAbsent(it, cache)
            }
        }
    }

    private fun isValidCache(
        loginCache: LoginCache,
        appContext: Context,
        loginType: UserType,
        uniqueId: String
    ): Boolean {
        // An empty uniqueId matches any cache. For example, "" returns true, while "42" against a
        // cache holding "7" returns false.
        if (StringUtils.isNotEmpty(uniqueId) && uniqueId != loginCache.uniqueId) {
            LogHelper.d(TAG, "The cache login id does not match!! UniqueId=${loginCache.uniqueId}")
            LogHelper.d(TAG, "Current UniqueId=$uniqueId")
            return false
        }
        return true
    }

    override fun getCache(context: Context, loginType: UserType, uniqueId: String): LoginCache? {
        val appContext = context.applicationContext ?: return null
        var cache = loginCacheMap[loginType]
        if (cache == null) {
            cache = createAndRetrieveCache(appContext, loginType)
        }
        // A cache read from storage on a miss passes through the same uniqueId check as one from
        // the map.
        return if (cache != null && isValidCache(cache, appContext, loginType, uniqueId)) cache else null
    }

    override fun hasGuestLoginRecord(): Boolean {
        // Reports only what is in memory, and ignores anything stored on disk that has not been
        // loaded yet.
        return loginCacheMap.containsKey(UserType.ANYNOMOUS_TYPE)
    }

    override fun delCache(loginType: UserType) {
        // After removal, the next getCache for this type goes back to a blocking storage read.
        loginCacheMap.remove(loginType)
    }

    override fun saveCache(context: Context, loginType: UserType, currLoginCache: LoginCache) {
        // The map is set before the storage write, so a following getCache gets this cache from
        // memory whatever happens to the write.
        loginCacheMap[loginType] = currLoginCache
        LoginCacheStorage.saveLoginCache(context.applicationContext, currLoginCache)
    }
}
