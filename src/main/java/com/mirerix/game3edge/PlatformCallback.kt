/*
 * Declares what the shared game code needs from the host platform: saved score, state, hints,
 * session count and one-time flags, analytics events and user properties, billing, level loading
 * and verification, interpolators and the soft keyboard. Suspend members must be called from a
 * coroutine, as LoadingLevel does with loadState on an IO dispatcher. addHints and buyProduct
 * report an Int through a success lambda instead of returning it.
 */
package com.mirerix.game3edge

import com.mirerix.game3edge.animation.Interpolator
import com.mirerix.game3edge.animation.InterpolatorType
import com.mirerix.game3edge.billing_interface.BillingService
import com.mirerix.game3edge.model.GameSavedState
import com.mirerix.game3edge.model.ProductInfo
import kotlin.Pair

interface PlatformCallback {
    fun saveScore(score: Int)
    fun saveState(state: GameSavedState)
    fun clearState()
    /**
     * May return null, and LoadingLevel assigns the result straight to the level's gameState.
     */
    suspend fun loadState(): GameSavedState?
    suspend fun loadScore()
    suspend fun cacheUserUid()
    /**
     * Extra parameters are name-to-value pairs whose values may be null, and LoadingLevel passes
     * none.
     */
    fun logEvent(event: String, vararg params: Pair<String, Any?>)
    fun checkAndDecrementHint(): Boolean
    suspend fun getScoreReward(score: Int): Int
    fun setInitialReward()
    suspend fun isInitialRewardGranted(): Boolean
    fun getInterpolator(type: InterpolatorType): Interpolator
    fun sessionCountInc()
    suspend fun getSessionCount(): Int
    fun setTutorialShown()
    suspend fun isTutorialShown(): Boolean
    suspend fun verifyLevel(key: String)
    fun getUserScore(): Int
    suspend fun loadHint()
    fun getHintCount(): Int
    fun addHints(add: Int, success: (Int) -> Unit)
    fun showSoftInput(show: Boolean)
    suspend fun buyProduct(productInfo: ProductInfo, success: (Int) -> Unit)
    suspend fun loadLevels()
    suspend fun removeLevel(key: String)
    fun saveLastInitLevel(level: Int)
    suspend fun loadLastInitLevel(): Int
    suspend fun setupAnalytics()
    val billingService: BillingService
    fun setUserProperty(name: String, value: String)
    fun isDebug(): Boolean
    fun isEmulator(): Boolean
    val isVerificationMode: Boolean
    fun setHintUpsellShown()
    fun isHintUpsellShown(): Boolean
}
