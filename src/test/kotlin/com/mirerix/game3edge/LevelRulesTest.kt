/*
 * Checks rules that need no running game: the score drawn from moves, which level LoadingLevel
 * asks for, an animation's last value, and the time format.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.OrthographicCamera
import com.mirerix.game3edge.animation.AnimationController
import com.mirerix.game3edge.model.LevelModel
import com.mirerix.game3edge.model.LevelTelemetry
import com.mirerix.game3edge.ui.UiController
import org.junit.Assert.assertEquals
import org.junit.Test
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class LevelRulesTest {
    /**
     * Builds an interface whose every call does nothing and returns null, for collaborators that
     * the code under test must be given.
     */
    private inline fun <reified T> nothing(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @Test
    fun levelScoreDropsWithExtraMovesDownToTheMinimum() {
        val telemetry = LevelTelemetry()
        repeat(50) { telemetry.plusMove() }
        telemetry.recalculateLevelScore(10..100, 4)
        // Fifty moves give 94 in the range 10..100, and a thousand go no lower than the minimum
        // 10.
        assertEquals(94, telemetry.levelScore)
        telemetry.set(moves = 1000, time = 0)
        telemetry.recalculateLevelScore(10..100, 4)
        assertEquals(10, telemetry.levelScore)
    }

    @Test
    fun loadingLevelAsksForTheLevelAfterTheCurrentOneOrTheCurrentOneAgain() {
        val asked = LinkedBlockingQueue<Int>()
        val source = object : LevelDataSource {
            override suspend fun nextLevel(currentLevel: Int): LevelModel? = null.also { asked.put(currentLevel) }
        }
        Gdx.app = nothing<Application>()
        for (reload in listOf(false, true)) {
            LoadingLevel(4, reload, OrthographicCamera(), source, nothing(), nothing(), UiController()).init()
            // nextLevel returns the level after the one it is given, so a reload passes 3 to get
            // level 4 again. The request runs off this thread, hence the timed poll.
            assertEquals(if (reload) 3 else 4, asked.poll(5, TimeUnit.SECONDS))
        }
    }

    @Test
    fun anAnimationWhoseFrameSkipsPastItsEndStillGetsItsLastValue() {
        val values = mutableListOf<Float>()
        val controller = AnimationController()
        // The single update comes after the whole duration has passed, yet it still delivers the
        // end value 1, and nothing before it.
        controller.animate().withDuration(10).animate { values += it }
        Thread.sleep(30)
        controller.updateAnimations()
        assertEquals(listOf(1f), values)
    }

    @Test
    fun timeIsShownAsHoursMinutesAndSeconds() {
        assertEquals("0:00:00", Utils.formatTime(999))
        // 3,725,000 ms is 3,725 s, which is 1 h 2 min 5 s. 999 ms rounds down to 0, and 90,000,000
        // ms shows 25 hours, because hours do not wrap at 24.
        assertEquals("1:02:05", Utils.formatTime(3_725_000))
        assertEquals("25:00:00", Utils.formatTime(90_000_000))
    }
}
