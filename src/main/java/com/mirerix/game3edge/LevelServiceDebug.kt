/*
 * Debug level service that lists unverified levels and lets a level be verified or deleted by key
 * in the Firebase database. Each callback-based database call is wrapped in suspendCoroutine and
 * run on the IO dispatcher, so callers suspend until the server answers. Verification first reads
 * every level to find the highest positive level number, then writes the next number into the
 * chosen level. Both actions drop the level from the repository only after the database call
 * succeeds; a database error is rethrown and leaves the repository unchanged.
 */
package com.mirerix.game3edge

import android.content.Context
import com.mirerix.game3edge.FirebasePaths.LEVEL_NUM_KEY
import com.mirerix.game3edge.FirebasePaths.PATH_LEVELS
import com.mirerix.game3edge.model.LevelModel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LevelServiceDebug(context: Context,
                        repository: Repository
) : LevelService(context, repository) {
    /**
     * Both parameters are ignored; ordering by level number and ending at 0 returns only levels
     * whose number is zero or below, the unverified ones.
     */
    override fun buildLevelSelectionQuery(verified: Boolean, fromLevelNum: Int): Query =
        Firebase.database.reference
            .child(PATH_LEVELS)
            .orderByChild(LEVEL_NUM_KEY)
            .endAt(0.0)

    override suspend fun verifyLevel(key: String) = verifyInternal(key)
    override suspend fun removeLevel(key: String) = removeInternal(key)

    private suspend fun removeInternal(key: String) = withContext(Dispatchers.IO) {
        suspendCoroutine<Unit> { continuation ->
            Firebase.database.reference
                .child(PATH_LEVELS)
                .child(key).removeValue { e, _ ->
                    if (e != null) {
                        continuation.resumeWithException(e.toException())
                    } else {
                        continuation.resume(Unit)
                    }
                }
        }
        repository.removeLevel(key)
    }

    private suspend fun verifyInternal(key: String) = withContext(Dispatchers.IO) {
        val verifiedLevels = loadVerifiedLevels()

        // New verified level goes after the highest verified level number
        val verifyIndex = verifiedLevels.maxOfOrNull { it.levelNum } ?: 0

        // Example: verified numbers 1, 2 and 5 give 5, so the level gets 6; with none verified it
        // gets 1.
        suspendCoroutine<Unit> { continuation ->
            Firebase.database.reference
                .child(PATH_LEVELS)
                .child(key)
                .child(LEVEL_NUM_KEY)
                .setValue(verifyIndex + 1) { e, _ ->
                    if (e != null) {
                        continuation.resumeWithException(e.toException())
                    } else {
                        continuation.resume(Unit)
                    }
                }
        }

        repository.removeLevel(key)
    }

    private suspend fun loadVerifiedLevels() = suspendCoroutine<List<LevelModel>> { continuation ->
        Firebase.database.reference
            .child(PATH_LEVELS)
            .addListenerForSingleValueEvent(object: ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // A level counts as verified when its number is above zero, the complement of
                    // the selection query.
                    continuation.resume(dataSnapshotToLevelModels(snapshot).filter { it.levelNum > 0 })
                }

                override fun onCancelled(error: DatabaseError) {
                    continuation.resumeWithException(error.toException())
                }
            })
    }
}
