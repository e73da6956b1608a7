/*
 * Plays level flows end to end on a launched game: completing a level, finishing the last bundled
 * level, the menu with help and exit, and the score reward. Progress is checked in the
 * preferences, which the game writes in the background, so those checks wait frames until the
 * stored values appear. Hud and dialog contents are compared by the text of their labels.
 */
package com.mirerix.game3edge

import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.mirerix.coregame.FigureCoords
import com.mirerix.game3edge.ui.AboutDialog
import com.mirerix.game3edge.ui.BaseLabel
import com.mirerix.game3edge.ui.Hud
import com.mirerix.game3edge.ui.LevelCompleteDialog
import com.mirerix.game3edge.ui.NewLevelsComingSoon
import com.mirerix.game3edge.ui.TutorialDialog
import device.Phone
import device.figures
import device.level
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LevelFlowTest {
    private fun Hud.texts() = children.filterIsInstance<BaseLabel>().map { it.text }

    @Test
    fun completedLevelSavesScoreAndOkLoadsTheNext() {
        val phone = Phone.launch()
        val level = phone.launchToGameLevel(1)
        phone.closeTutorial(level)
        val hud = level.dialog<Hud>()!!
        // A fresh start shows level 1, score 0 and three hints, with the timer still under ten
        // seconds.
        assertTrue(hud.texts().containsAll(listOf("1", "0", "3")))
        assertTrue(hud.texts().any { Regex("0:00:0\\d").matches(it) })

        val trapezoid = level.figures.getValue(1)
        val hold = screen(trapezoid.thumb.globalCenter)
        phone.touch(ACTION_DOWN, hold)
        // The trapezoid starts turned and needs three turns, held under one finger, before it fits
        // at (0, 0).
        repeat(3) { phone.turnHeld(level, hold) }
        val place = level.dropPoint(trapezoid, FigureCoords(0, 0))
        phone.touch(ACTION_MOVE, place)
        phone.touch(ACTION_UP, place)
        phone.drag(level, 0, level.dropPoint(level.figures.getValue(0), FigureCoords(0, 0)))

        // 5 moves for 2 figures: 30 - (5 - 4) / 7 = 30
        val done = level.dialog<LevelCompleteDialog>()!!
        assertEquals(30, level.stats.levelScore)
        assertTrue(done.children.filterIsInstance<BaseLabel>().map { it.text }.containsAll(listOf("Level 1 complete", "5", "30")))
        // Completing a level stores the score and clears the saved game, so the next launch does
        // not resume a finished board.
        phone.framesUntil { prefs().getInt("game3edge_repo_score", 0) == 30 && !prefs().contains("game3edge_repo_game_state") }
        assertEquals(2, prefs().getInt("game3edge_repo_current_level", 0))
        assertTrue(Firebase.analytics.events.any { it.first == "level_completed" && it.second.getInt("level") == 1 })

        phone.tapOn(done.label("OK"))
        val next = phone.launchToGameLevel(2)
        assertTrue(next.dialog<Hud>()!!.texts().containsAll(listOf("2", "30")))
    }

    @Test
    fun lastLevelLeadsToNewLevelsComingSoon() {
        // Level 3 is the last bundled level, so completing it has no next level to load.
        prefs().edit().putInt("game3edge_repo_current_level", 3).commit()
        val phone = Phone.launch()
        val level = phone.launchToGameLevel(3)
        phone.closeTutorial(level)
        // Three hints, the whole starting stock, fill the board one figure at a time; each tap
        // waits until the previous hint has finished animating.
        repeat(3) {
            phone.tapOn(level.dialog<Hud>()!!.button(ResourcesService.Textures.btnHint))
            phone.framesUntil { !level.lockInput && level.hintFigure == null }
        }
        val done = level.dialog<LevelCompleteDialog>()!!
        phone.tapOn(done.label("OK"))
        phone.framesUntil { phone.level.dialog<NewLevelsComingSoon>() != null }
        assertTrue(Firebase.analytics.events.any { it.first == "last_level_completed" })
        val soon = phone.level.dialog<NewLevelsComingSoon>()!!
        phone.tapOn(soon.label("OK"))
        assertNull(phone.level.dialog<NewLevelsComingSoon>())
    }

    @Test
    fun menuHelpExitAndTheTutorialOnlyOnce() {
        val phone = Phone.launch()
        val level = phone.launchToGameLevel()
        phone.framesUntil { level.dialog<TutorialDialog>() != null }
        // The flag is stored only when the tutorial is closed.
        assertFalse(prefs().getBoolean("game3edge_repo_tutorial_flag", false))
        phone.closeTutorial(level)
        assertTrue(prefs().getBoolean("game3edge_repo_tutorial_flag", false))
        val menu = level.dialog<Hud>()!!.button(ResourcesService.Textures.btnMenu)

        phone.tapOn(menu)
        assertTrue(level.widgets.last() is AboutDialog)
        // A tap at this point closes the menu and leaves the Hud on top again.
        phone.tap(540f, 1900f)
        assertTrue(level.widgets.last() is Hud)

        phone.tapOn(menu)
        phone.tapOn(level.dialog<AboutDialog>()!!.label("Help"))
        assertNull(level.dialog<AboutDialog>())
        val tutorial = level.dialog<TutorialDialog>()!!
        phone.tapOn(tutorial.label("Next"))
        phone.tapOn(tutorial.label("Next"))
        phone.tapOn(tutorial.label("Close"))
        assertNull(level.dialog<TutorialDialog>())
        assertTrue(Firebase.analytics.events.any { it.first == "tutorial_open" })

        phone.tapOn(menu)
        phone.tapOn(level.dialog<AboutDialog>()!!.label("Exit"))
        phone.frame()
        // The activity is finishing within one frame of tapping Exit.
        assertTrue(phone.activity.isFinishing)
        phone.close()

        val again = Phone.launch().launchToGameLevel()
        phone.frames(30)
        assertFalse(again.widgets.any { it is TutorialDialog })
    }

    @Test
    fun scoreNotRewardedBeforeGivesAHintPerFiftyPointsOnce() {
        // A score of 120 not yet rewarded gives one hint per full 50 points. That is two hints,
        // and with the three starting ones the count is 5.
        prefs().edit().putInt("game3edge_repo_score", 120).putBoolean("game3edge_repo_tutorial_flag", true).commit()
        val phone = Phone.launch()
        val level = phone.launchToGameLevel()
        phone.framesUntil { level.platformCallback.getHintCount() == 5 }
        phone.frame()
        assertTrue(level.dialog<Hud>()!!.texts().contains("5"))
        phone.close()

        val again = Phone.launch().launchToGameLevel()
        phone.frames(30)
        // The second launch finds the reward counter at 2 and adds nothing, so the count stays at
        // 5.
        assertEquals(5, again.platformCallback.getHintCount())
        assertEquals(2, prefs().getInt("game3edge_repo_score_reward", 0))
    }
}
