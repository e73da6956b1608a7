/*
 * Implements PlatformCallback by handing each call to one collaborator. Level calls go to
 * LevelService; score, hints, tutorial, sessions, rewards and saved state go to UserService;
 * events and the user uid go to AnalyticsService; build checks go to BuildUtils. Score and hint
 * counts are held in UserService's cached fields: writes update the cache and then push it. Hint
 * changes are serialized on this object's monitor. setupAnalytics runs cacheUserUid first, so
 * analytics receives the cached uid.
 */
package com.mirerix.game3edge

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.mirerix.game3edge.analytics.AnalyticsService
import com.mirerix.game3edge.animation.Interpolator
import com.mirerix.game3edge.animation.InterpolatorType
import com.mirerix.game3edge.billing_interface.BillingService
import com.mirerix.game3edge.interpolators.AccelerateDecelerate
import com.mirerix.game3edge.interpolators.FastOutSlowIn
import com.mirerix.game3edge.interpolators.LinearOutSlowIn
import com.mirerix.game3edge.model.GameSavedState
import com.mirerix.game3edge.model.ProductInfo
import java.util.UUID

class PlatformCallbackImpl(
    private val activity: FragmentActivity,
    private val levelService: LevelService,
    private val userService: UserService,
    override val billingService: BillingService,
    private val analyticsService: AnalyticsService
): PlatformCallback {
    override suspend fun loadLevels() {
        levelService.loadLevels()
    }

    override val isVerificationMode: Boolean
        get() = BuildUtils.isVerificationMode()

    override suspend fun removeLevel(key: String) {
        levelService.removeLevel(key)
    }

    override suspend fun verifyLevel(key: String) {
        levelService.verifyLevel(key)
    }

    /**
     * Reads the cached field directly, with no suspending load; loadScore and loadHint are the
     * suspending counterparts that go through UserService's cache loaders.
     */
    override fun getUserScore(): Int = userService.cachedScore

    override fun getHintCount(): Int = userService.cachedHint

    override suspend fun loadLastInitLevel(): Int {
        return userService.loadLastInitLevel()
    }

    override suspend fun loadState(): GameSavedState? {
        return userService.loadState()
    }

    override fun saveLastInitLevel(level: Int) {
        userService.saveLastInitLevel(level)
    }

    override fun saveState(state: GameSavedState) {
        userService.saveState(state)
    }

    override fun clearState() {
        userService.clearState()
    }

    override suspend fun loadScore() {
        userService.loadScoreFromCache()
    }

    override fun saveScore(score: Int) {
        userService.cachedScore = score
        userService.pushUserScore()
    }

    override suspend fun loadHint() {
        userService.loadHintFromCache()
    }

    override fun addHints(add: Int, success: (Int) -> Unit) {
        // Locking on this instance makes the cachedHint read-modify-write and its push atomic with
        // respect to checkAndDecrementHint, so concurrent grants and spends made through this
        // object are not lost. success runs inside the lock and receives the amount added, not the
        // new total: with cachedHint 3 and add 5, the cache becomes 8 and success(5) is called.
        synchronized(this) {
            userService.cachedHint += add
            userService.pushHint()
            success(add)
        }
    }

    /**
     * Spends one hint and returns true only when the cached count is positive. At zero or below,
     * the cache is untouched, nothing is pushed and false is returned. Example: a count of 1 drops
     * to 0 and returns true, and the next call returns false.
     */
    override fun checkAndDecrementHint(): Boolean {
        synchronized(this) {
            val count = userService.cachedHint
            if (count > 0) {
                userService.cachedHint -= 1
                userService.pushHint()
                return true
            }
        }
        return false
    }

    override suspend fun isTutorialShown(): Boolean {
        return userService.isTutorialShown()
    }

    override fun setTutorialShown() {
        userService.setTutorialShown()
    }

    override fun isEmulator(): Boolean {
        return BuildUtils.isEmulator()
    }

    override fun isDebug(): Boolean {
        return BuildUtils.isDebug()
    }

    /**
     * Showing forces the keyboard with SHOW_FORCED. Hiding uses the focused view's window token,
     * so a null token is passed when nothing has focus. If the service is not an
     * InputMethodManager, the call does nothing.
     */
    override fun showSoftInput(show: Boolean) {
        val lInputManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        lInputManager?.let {
            if (show) {
                lInputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            } else {
                lInputManager.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
            }
        }
    }

    /**
     * Only PromoInfo is handled. Other ProductInfo kinds match no branch, so nothing is granted
     * and success is never called. The promo amount is truncated with toInt and granted through
     * addHints, so it takes the same lock and callback path.
     */
    override suspend fun buyProduct(productInfo: ProductInfo, success: (Int)->Unit) {
        when (productInfo) {
            is ProductInfo.PromoInfo -> {
                val hints = userService.consumePromoHints(productInfo)
                addHints(hints.toInt(), success)
            }
        }
    }

    override suspend fun getSessionCount(): Int {
        return userService.getSessionCount()
    }

    override fun sessionCountInc() {
        userService.sessionCountInc()
    }

    override fun isHintUpsellShown(): Boolean {
        return userService.isHintUpsellShown()
    }

    override fun setHintUpsellShown() {
        userService.setHintUpsellShown()
    }

    override suspend fun getScoreReward(score: Int): Int {
        return userService.getScoreReward(score)
    }

    override suspend fun isInitialRewardGranted(): Boolean {
        return userService.isInitialRewardGranted()
    }

    override fun setInitialReward() {
        userService.setInitialReward()
    }

    /**
     * Each pair is spread into bundleOf, so its first value becomes a Bundle key.
     */
    override fun logEvent(event: String, vararg params: Pair<String, Any?>) {
        analyticsService.logEvent(event, bundleOf(*params))
    }

    /**
     * The when is exhaustive over InterpolatorType, and a new instance is created on every call.
     */
    override fun getInterpolator(type: InterpolatorType): Interpolator {
        return when(type) {
            InterpolatorType.ACCELERATE_DECELERATE -> AccelerateDecelerate()
            InterpolatorType.FAST_OUT_SLOW_IN -> FastOutSlowIn()
            InterpolatorType.LINEAR_OUT_SLOW_IN -> LinearOutSlowIn()
        }
    }

    /**
     * Reuses a stored uid. If none exists, a random UUID string is stored and then read back, so
     * the cached value always comes from the store. If that read still yields null, cachedUserUid
     * keeps its previous value.
     */
    override suspend fun cacheUserUid() {
        var uid = userService.getUserUid()
        if (uid == null) {
            userService.setUserUid(UUID.randomUUID().toString())
            uid = userService.getUserUid()
        }
        uid?.let {
            userService.cachedUserUid = it
        }
    }

    /**
     * cacheUserUid must run first, so that cachedUserUid holds the stored or newly created uid
     * before it is handed to analytics.
     */
    override suspend fun setupAnalytics() {
        cacheUserUid()
        analyticsService.setUserUid(userService.cachedUserUid)
    }

    override fun setUserProperty(name: String, value: String) {
        analyticsService.addUserProperty(name, value)
    }
}
