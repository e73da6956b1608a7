/*
 * Wraps a Repository for game persistence and adds promo-code hint redemption through the Firebase
 * Realtime Database. Writes go through scope, which launches them on GlobalScope without waiting,
 * while reads are suspend calls that return the repository's result. Score and hint counts live in
 * the mutable cachedScore and cachedHint fields, which loadScoreFromCache and loadHintFromCache
 * fill and pushUserScore and pushHint send back. Both start at 0, so a push before its load sends
 * 0. consumePromoHints reads a code's hints and then overwrites the entry with a default HintDto,
 * with both steps held under one mutex.
 */
package com.mirerix.game3edge

import com.mirerix.game3edge.dto.HintDto
import com.mirerix.game3edge.model.GameSavedState
import com.mirerix.game3edge.model.ProductInfo
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class UserService(private val repository: Repository) {

    companion object {
        /**
         * Points needed per hint in getScoreReward; a score of 175 gives 175 / 50 = 3 hints.
         */
        private const val SCORE_TO_HINT = 50
    }

    var cachedScore: Int = 0
    var cachedHint: Int = 0
    private var hintUpsellWasShown: Boolean = false

    var cachedUserUid: String = ""

    /**
     * Held by consumePromoHints so that, within this instance, a read and reset of a promo code
     * can't interleave with another one.
     */
    val mutex = Mutex()

    fun saveState(state: GameSavedState) = scope { repository.saveState(state) }
    fun saveLastInitLevel(level: Int) = scope { repository.saveLastInitLevel(level) }
    fun clearState() = scope { repository.clearState() }

    fun pushUserScore() = scope { repository.pushScore(cachedScore) }
    suspend fun loadScoreFromCache() {
        cachedScore = repository.loadScore()
    }

    suspend fun loadHintFromCache() {
        cachedHint = repository.loadHint()
    }

    // Reads the promo code's hints from the cloud and resets them there, under the lock
    suspend fun consumePromoHints(promoInfo: ProductInfo.PromoInfo): Long =
        withContext(Dispatchers.IO) {
            // Holding the lock across both cloud calls stops two concurrent consumers here from
            // both reading the same nonzero count before it is reset.
            mutex.withLock {
                val hints = getPromoHintsFromCloud(promoInfo)
                syncPromoHintsToCloud(promoInfo, hints)
                hints
            }
        }

    /**
     * Queries the promo-hints node for the key equal to the code and suspends until one
     * single-value callback arrives.
     */
    private suspend fun getPromoHintsFromCloud(promoInfo: ProductInfo.PromoInfo): Long =
        suspendCancellableCoroutine<Long> { cont ->
            Firebase.database
                .reference
                .child(FirebasePaths.PATH_PROMO_HINTS)
                .orderByKey()
                .equalTo(promoInfo.code)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val promoHint = snapshot.children.firstOrNull()
                            ?.getValue(HintDto::class.java)
                        // A missing entry or a missing hints value both yield 0.
                        cont.resume(promoHint?.hints ?: 0)
                    }

                    override fun onCancelled(error: DatabaseError) {
                        // A cancelled query is treated like an absent code rather than an error.
                        cont.resume(0)
                    }
                })
        }

    private suspend fun syncPromoHintsToCloud(promoInfo: ProductInfo.PromoInfo, hints: Long) =
        suspendCancellableCoroutine<Unit> { cont ->
            if (hints == 0L) {
                cont.resume(Unit)
            } else {
                Firebase.database
                    .reference
                    .child(FirebasePaths.PATH_PROMO_HINTS)
                    .child(promoInfo.code)
                    .setValue(
                        HintDto(),
                        DatabaseReference.CompletionListener { error, _ ->
                            if (error != null)
                                // A failed write surfaces as an exception from consumePromoHints;
                                // withLock still releases the mutex.
                                cont.resumeWithException(error.toException())
                            else
                                cont.resume(Unit)
                        })
            }
        }

    fun pushHint() = scope { repository.pushHint(cachedHint) }


    suspend fun loadLastInitLevel(): Int = repository.loadLastInitLevel()
    suspend fun loadState(): GameSavedState? = repository.loadState()

    suspend fun isTutorialShown(): Boolean = repository.isTutorialShown()
    fun setTutorialShown() = scope { repository.setTutorialShown() }

    suspend fun getSessionCount(): Int = repository.getSessionCount()
    fun sessionCountInc() = scope { repository.sessionCountInc() }

    /**
     * The flag is held only in memory, so each new UserService starts with it false.
     */
    fun isHintUpsellShown(): Boolean = hintUpsellWasShown
    fun setHintUpsellShown() {
        hintUpsellWasShown = true
    }


    suspend fun getAllPurchaseTokens(): List<String> = repository.getAllPurchaseTokens()
    suspend fun savePurchaseToken(token: String) {
        repository.savePurchaseToken(token)
    }

    fun setInitialReward() = scope { repository.setInitialReward() }
    suspend fun isInitialRewardGranted(): Boolean = repository.isInitialRewardGranted()

    /**
     * Returns the hints earned beyond those already recorded and persists only a positive
     * difference. With score 175 and stored 2, hints is 3, diff is 1 and 3 is stored. With score
     * 90 and stored 2, diff is -1, which is returned and nothing is stored.
     */
    suspend fun getScoreReward(score: Int): Int {
        val hints = score / SCORE_TO_HINT
        val scoreReward = repository.getScoreReward()
        val diff= hints - scoreReward

        if (diff > 0) {
            repository.setScoreReward(hints)
        }
        return diff
    }

    suspend fun getUserUid(): String? = repository.getUserUid()
    suspend fun setUserUid(uuid: String) {
        repository.setUserUid(uuid)
    }


    /**
     * Callers return before the block runs, and any exception it throws never reaches them.
     */
    private fun scope(block: suspend CoroutineScope.() -> Unit) {
        GlobalScope.launch { block() }
    }
}
