package com.lanrato.riversdk.core.login.cache

import android.content.Context
import com.lanrato.riversdk.core.login.model.UserType

/**
 * LoginCache各策略实现的接口
 */
interface LoginStrategy {
    /**
     * An empty uniqueId means any cached uniqueId is accepted.
     */
    fun getCache(context: Context, loginType: UserType, uniqueId: String): LoginCache?
    fun hasGuestLoginRecord(): Boolean
    /**
     * Drops what the strategy keeps in memory for loginType; storage is cleared by the caller.
     */
    fun delCache(loginType: UserType) {}
    /**
     * Implementations persist the cache through LoginCacheStorage.
     */
    fun saveCache(context: Context, loginType: UserType, currLoginCache: LoginCache)
}
