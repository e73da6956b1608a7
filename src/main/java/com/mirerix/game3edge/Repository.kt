/*
 * Keeps the game's persistent data in one private SharedPreferences file: level definitions, the
 * saved game, last initialised level, score, hints, tutorial and reward flags, session count,
 * purchase tokens and a user id. Levels are stored as a set of Gson JSON strings under one key.
 * The level methods read that set through readAllLevels, then decode, filter or extend it and
 * write the whole set back. Nearly every method switches to Dispatchers.IO and writes with
 * commit(), which writes synchronously and returns whether the write succeeded.
 */
package com.mirerix.game3edge

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.WorkerThread
import com.mirerix.game3edge.model.GameSavedState
import com.mirerix.game3edge.model.LevelModel
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Repository(context: Context) {

    private val sprefs: SharedPreferences
    /**
     * Verification mode uses a different file name, so its data stays apart from the normal file.
     */
    private val repositoryFileName = if (BuildUtils.isVerificationMode()) "game3edge_repo_debug" else  "game3edge_repo"

    companion object {
        private const val levelSetKey = "game3edge_repo_levels"
        private const val gameStateKey = "game3edge_repo_game_state"
        private const val gameScoreKey = "game3edge_repo_score"
        private const val gameHintKey = "game3edge_repo_hint"
        private const val gameCurrentLevelKey = "game3edge_repo_current_level"
        private const val tutorialFlag = "game3edge_repo_tutorial_flag"
        private const val sessionCount = "game3edge_repo_session_count"
        private const val purchaseTokens = "game3edge_repo_purchase_tokens"
        /**
         * This key stores a Boolean flag, written by setInitialReward and read by
         * isInitialRewardGranted.
         */
        private const val initialRewardCount = "game3edge_repo_initial_reward"
        private const val scoreReward = "game3edge_repo_score_reward"
        private const val userUid = "game3edge_repo_user_uid"
    }

    init {
        sprefs = context.getSharedPreferences(repositoryFileName, Context.MODE_PRIVATE)
    }

    /**
     * Appends to the stored set, so a level whose JSON matches an existing entry is kept only
     * once. Only the read switches to IO; the commit runs on the caller's dispatcher.
     */
    suspend fun addLevels(levels: List<LevelModel>){
        val allLevels = readAllLevels()
        val newLvlJsons = levels.map { Gson().toJson(it) }
        val levels = allLevels + newLvlJsons

        sprefs.edit().putStringSet(levelSetKey, levels).commit()
    }

    @WorkerThread
    suspend fun overrideLevels(levels : List<LevelModel>): Boolean = withContext(Dispatchers.IO) {
        val levelJsons = levels.map { Gson().toJson(it) }.toSet()
        return@withContext sprefs.edit().putStringSet(levelSetKey, levelJsons).commit()
    }

    /**
     * The list follows the stored set's iteration order, which nothing here sorts.
     */
    suspend fun loadLevels(): List<LevelModel>{
        val levels = readAllLevels()
        return levels.map { levelModelFromJson(json = it) }
    }

    /**
     * Decodes every stored level, drops all whose key equals the argument and re-encodes the rest.
     * If nothing matches, the set is still rewritten. The commit runs on the caller's dispatcher.
     */
    suspend fun removeLevel(key: String) {
        val allLevels = readAllLevels()
        val levels = allLevels.map { levelModelFromJson(json = it) }.filter { it.key != key }
        val levelJsons = levels.map { Gson().toJson(it) }.toSet()

        sprefs.edit().putStringSet(levelSetKey, levelJsons).commit()
    }

    @WorkerThread
    suspend fun saveState(gameState: GameSavedState): Boolean  = withContext(Dispatchers.IO) {
        val json: String = Gson().toJson(gameState)
        return@withContext sprefs.edit().putString(gameStateKey, json).commit()
    }

    @WorkerThread
    suspend fun saveLastInitLevel(level: Int): Boolean = withContext(Dispatchers.IO) {
        return@withContext sprefs.edit().putInt(gameCurrentLevelKey, level).commit()
    }

    @WorkerThread
    suspend fun clearState() = withContext(Dispatchers.IO) {
        return@withContext sprefs.edit().remove(gameStateKey).commit()
    }

    @WorkerThread
    suspend fun loadLastInitLevel(): Int = withContext(Dispatchers.IO) {
        // Returns -1 when no level has been saved.
        return@withContext sprefs.getInt(gameCurrentLevelKey, -1)
    }

    suspend fun loadState(): GameSavedState? = withContext(Dispatchers.IO){
        // Returns null without parsing when no state is stored, for example after clearState.
        val stateJson = sprefs.getString(gameStateKey, null) ?: return@withContext null
        return@withContext Gson().fromJson(stateJson, GameSavedState::class.java)
    }

    @WorkerThread
    suspend fun pushScore(score: Int) = withContext(Dispatchers.IO) {
        return@withContext sprefs.edit().putInt(gameScoreKey, score).commit()
    }

    @WorkerThread
    suspend fun loadScore(): Int = withContext(Dispatchers.IO){
        return@withContext sprefs.getInt(gameScoreKey, 0 )
    }

    @WorkerThread
    suspend fun loadHint(): Int = withContext(Dispatchers.IO){
        return@withContext sprefs.getInt(gameHintKey, 0 )
    }

    @WorkerThread
    suspend fun pushHint(hint: Int) = withContext(Dispatchers.IO) {
        return@withContext sprefs.edit().putInt(gameHintKey, hint).commit()
    }

    @WorkerThread
    suspend fun isTutorialShown() = withContext(Dispatchers.IO) {
        return@withContext sprefs.getBoolean(tutorialFlag, false)
    }

    @WorkerThread
    suspend fun setTutorialShown() = withContext(Dispatchers.IO) {
        return@withContext sprefs.edit().putBoolean(tutorialFlag, true).commit()
    }

    @WorkerThread
    suspend fun getSessionCount() = withContext(Dispatchers.IO) {
        // Returns -1 when nothing is stored, so the first sessionCountInc stores 0.
        return@withContext sprefs.getInt(sessionCount, -1)
    }

    @WorkerThread
    suspend fun sessionCountInc() = withContext(Dispatchers.IO) {
        // Read-then-write: a stored 3 becomes 4, and a missing value goes from -1 to 0.
        val count = getSessionCount()
        return@withContext sprefs.edit().putInt(sessionCount, count + 1).commit()
    }

    @WorkerThread
    suspend fun getAllPurchaseTokens() = withContext(Dispatchers.IO) {
        // Returns an empty list when no tokens are stored.
        return@withContext sprefs.getStringSet(purchaseTokens, setOf())?.toList() ?: listOf()
    }

    @WorkerThread
    suspend fun savePurchaseToken(token: String) = withContext(Dispatchers.IO) {
        // Adding a token that is already present leaves the stored set unchanged after toSet.
        val allTokens = getAllPurchaseTokens().toMutableList()
        allTokens.add(token)

        return@withContext sprefs.edit().putStringSet(purchaseTokens, allTokens.toSet()).commit()
    }

    @WorkerThread
    suspend fun setInitialReward() = withContext(Dispatchers.IO) {
        return@withContext sprefs.edit().putBoolean(initialRewardCount, true).commit()
    }

    @WorkerThread
    suspend fun isInitialRewardGranted() = withContext(Dispatchers.IO) {
        return@withContext sprefs.getBoolean(initialRewardCount, false)
    }

    @WorkerThread
    suspend fun setScoreReward(reward: Int) = withContext(Dispatchers.IO) {
        return@withContext sprefs.edit().putInt(scoreReward, reward).commit()
    }

    @WorkerThread
    suspend fun getScoreReward() = withContext(Dispatchers.IO) {
        return@withContext sprefs.getInt(scoreReward, 0)
    }

    @WorkerThread
    suspend fun setUserUid(uuid: String) = withContext(Dispatchers.IO) {
        return@withContext sprefs.edit().putString(userUid, uuid).commit()
    }

    @WorkerThread
    suspend fun getUserUid() = withContext(Dispatchers.IO) {
        return@withContext sprefs.getString(userUid, null)
    }

    /**
     * A new Gson instance is created for each decode.
     */
    private fun levelModelFromJson(json: String): LevelModel {
        return Gson().fromJson(json, LevelModel::class.java)
    }

    private suspend fun readAllLevels(): Set<String> = withContext(Dispatchers.IO) {
        // Falls back to an empty set when the key is missing, so callers never receive null.
        sprefs.getStringSet(levelSetKey, emptySet()) ?: emptySet()
    }

}
