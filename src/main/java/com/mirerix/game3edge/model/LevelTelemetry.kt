/*
 * Counts a level's moves and play time across sessions, and derives a level score from the move
 * count.
 */
package com.mirerix.game3edge.model

import kotlin.math.max

data class LevelTelemetry (
    val globalScore: Int = 0,
    var levelScore: Int = 0,
    private var movesInternal: Int = 0,
    private val durations: MutableList<Long> = mutableListOf()
) {
    val moves: Int
        get() = movesInternal

    /**
     * Sums the closed sessions and, while sessionStart is nonzero, adds the time elapsed in the
     * open session.
     */
    val time: Long
        get() = durations.sum() + if (sessionStart != 0L) System.currentTimeMillis() - sessionStart else 0L

    fun plusMove() {
        ++movesInternal
    }

    private var sessionStart = System.currentTimeMillis()

    fun sessionEnd() {
        durations += System.currentTimeMillis() - sessionStart
        sessionStart = 0
    }

    fun recalculateLevelScore(modelScore: IntRange, figuresNum: Int) {
        // For example, with range 50..100, 3 figures and 20 moves: (20-6)/7 = 2, so the score is
        // 98. The score never drops below the start of the range.
        levelScore = max(
            modelScore.last - (moves - figuresNum * 2) / 7,
            modelScore.first
        )
    }

    fun set(moves: Int, time: Long) {
        movesInternal = moves
        durations.clear()
        durations += time
    }

}
