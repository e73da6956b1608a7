/*
 * Loads level definitions from Firebase Realtime Database or from a bundled levels.json file,
 * turns their DTOs into LevelModel objects and stores them through Repository. nextLevel later
 * picks the level after the current one from what Repository holds. loadLevels picks the source by
 * BuildUtils.isVerificationMode. The cloud path suspends on a one-shot database listener and
 * builds models from snapshot children, while the asset path parses JSON with Gson on the IO
 * dispatcher. Both paths turn a DTO's scoreMin and scoreMax into an inclusive IntRange.
 * buildLevelSelectionQuery, verifyLevel and removeLevel are open so a subclass can change the
 * query or add level handling.
 */
package com.mirerix.game3edge

import android.content.Context
import com.badlogic.gdx.Gdx
import com.mirerix.game3edge.FirebasePaths.LEVEL_NUM_KEY
import com.mirerix.game3edge.FirebasePaths.PATH_LEVELS
import com.mirerix.game3edge.dto.LevelDto
import com.mirerix.game3edge.dto.LevelListDtoDeserializer
import com.mirerix.game3edge.model.LevelModel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.gson.GsonBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

open class LevelService(
    private val context: Context,
    protected val repository: Repository
)
{
    // In verification mode only levels newer than the stored ones are fetched from the cloud;
    // otherwise the stored levels are replaced by the bundled ones.
    suspend fun loadLevels(verified : Boolean = true) {
        if (BuildUtils.isVerificationMode())
        {
            val localLevels = repository.loadLevels()
            // The start number is one past the highest stored levelNum, so stored levels 1 to 7
            // give 8. With no stored levels, maxOfOrNull is null and the start is 1.
            val levelNumStart = (localLevels.maxOfOrNull { it.levelNum } ?: 0) + 1
            // The early return keeps the bundled levels from being applied in this mode.
            repository.addLevels(loadLevelsFromCloud(verified, levelNumStart))
            return
        }
        repository.overrideLevels(loadLevelsFromAssets())
    }

    suspend fun nextLevel(currentLevel: Int) : LevelModel? {
        // Sorting by levelNum makes the next list position the next level even when numbers skip,
        // so levels 1, 2, 5 with current 2 give 5.
        val levels = repository.loadLevels().sortedBy { it.levelNum }
        // If currentLevel is not stored, indexOfFirst gives -1, so nextIndex is 0 and the
        // lowest-numbered level is returned. After the last level, or with no levels, the index
        // falls outside the list and null is returned.
        val currentIndex = levels.indexOfFirst { it.levelNum == currentLevel }
        val nextIndex = currentIndex + 1
        return if (nextIndex in levels.indices) { levels[nextIndex] } else { null }
    }

    suspend fun loadLevelsFromCloud(verified: Boolean = true, fromLevelNum: Int = 0): List<LevelModel> {
        // Bridges the database callback into this suspend call. A snapshot resumes it with the
        // parsed levels, and a cancellation resumes it by throwing the DatabaseError as an
        // exception to the caller.
        return suspendCancellableCoroutine { continuation ->
            val query = buildLevelSelectionQuery(verified, fromLevelNum)

            // A single-value listener fires once and is then detached, so the continuation is
            // resumed once.
            query.addListenerForSingleValueEvent(
                object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        continuation.resume(dataSnapshotToLevelModels(dataSnapshot))
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        continuation.resumeWithException(databaseError.toException())
                    }
                }
            )
        }
    }

    protected fun dataSnapshotToLevelModels(dataSnapshot: DataSnapshot) : List<LevelModel> {
        // Children whose value cannot be read as a LevelDto, or that have no key, are dropped by
        // mapNotNull rather than failing the load. The database child key becomes the model key.
        return dataSnapshot.children.mapNotNull { it ->
            it.getValue(LevelDto::class.java)?.let { l ->
                it.key?.let { key ->
                    LevelModel(
                        key = key,
                        score = IntRange(l.scoreMin, l.scoreMax),
                        boardLines = l.boardLines,
                        levelNum = l.levelNum,
                        figures = l.figures,
                        emptyCells = l.emptyCells
                    )
                }
            }
        }
    }

    protected open fun buildLevelSelectionQuery(
        verified: Boolean,
        fromLevelNum: Int
    ): Query {
        // Orders the entries under PATH_LEVELS by LEVEL_NUM_KEY and starts at fromLevelNum
        // inclusively, so fromLevelNum 8 returns levels 8 and up.
        return Firebase
            .database
            .reference
            .child(PATH_LEVELS)
            .orderByChild(LEVEL_NUM_KEY)
            .startAt(fromLevelNum.toDouble())
    }

    /**
     * These default hooks do nothing, and a subclass can override them.
     */
    open suspend fun verifyLevel(key: String) {}
    open suspend fun removeLevel(key: String) {}

    /**
     * Reads the bundled levels.json through libGDX internal files on the IO dispatcher, so
     * Gdx.files must already be set up.
     */
    internal suspend fun loadLevelsFromAssets(): List<LevelModel> = withContext(Dispatchers.IO) {
        val text = Gdx.files.internal("levels.json").readString()

        // Type erasure makes this the raw ArrayList class, so the deserializer registered for it
        // parses the whole list.
        val type = ArrayList<LevelDto>().javaClass
        val gson = GsonBuilder()
            .registerTypeAdapter(type, LevelListDtoDeserializer())
            .create()

        val levelsDto = gson.fromJson(text, type)

        // Unlike the cloud path, the model key here comes from the DTO itself.
        levelsDto.map { dto ->
            LevelModel(
                key = dto.key,
                score = IntRange(dto.scoreMin, dto.scoreMax),
                boardLines = dto.boardLines,
                levelNum = dto.levelNum,
                figures = dto.figures,
                emptyCells = dto.emptyCells
            )
        }
    }
}
