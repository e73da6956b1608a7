/*
 * Plays one level by touch, from start to a resumed launch: a failed drop, turning and mirroring a
 * held figure, the drop shadow, placing, picking up again, and restoring the saved game. Moves are
 * counted along the way. The saved state, read from the preferences as JSON, is polled until it
 * has caught up.
 */
package com.mirerix.game3edge

import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_POINTER_DOWN
import android.view.MotionEvent.ACTION_POINTER_UP
import android.view.MotionEvent.ACTION_UP
import com.google.gson.Gson
import com.mirerix.coregame.FigureCoords
import com.mirerix.game3edge.animation.BaseAnimator
import com.mirerix.game3edge.animation.SpotAnimator
import com.mirerix.game3edge.model.GameSavedState
import com.mirerix.game3edge.ui.Hud
import device.Phone
import device.field
import device.figures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayTest {
    private fun savedState() = Gson().fromJson(prefs().getString("game3edge_repo_game_state", null), GameSavedState::class.java)

    @Test
    fun dragTurnMirrorDropPickUpAndResume() {
        val phone = Phone.launch()
        val level = phone.launchToGameLevel()
        val trapezoid = level.figures.getValue(1)
        val geometry = trapezoid.mainFigure.figure
        val solved = geometry.figureOriginalStateCode
        val origin = FigureCoords(0, 0)
        phone.closeTutorial(level)

        // dropped where it does not fit: back to the thumb bar
        phone.drag(level, 1, 540f to 300f)
        assertFalse(trapezoid.mainFigure.inBoard)
        assertTrue(level.widgets.single() is Hud)
        // A drop that does not fit counts no move.
        assertEquals(0, level.stats.moves)

        // held, turned three times by a second finger and mirrored by a second and third
        val hold = screen(trapezoid.thumb.globalCenter)
        phone.touch(ACTION_DOWN, hold)
        // The trapezoid starts three turns away from its solved code.
        repeat(3) { phone.turnHeld(level, hold) }
        assertEquals(solved, geometry.getCurrentState())
        val a = hold.first - 200f to hold.second
        val b = hold.first + 200f to hold.second
        phone.touch(ACTION_POINTER_DOWN, hold, a, index = 1)
        phone.touch(ACTION_POINTER_DOWN, hold, a, b, index = 2)
        // Spreading the second and third fingers from 400 to 800 apart mirrors the held figure,
        // which is the fourth move.
        phone.touch(ACTION_MOVE, hold, a, b.first + 400f to b.second)
        phone.framesUntil { level.stats.moves == 4 }
        // Waits for the mirror animation to bring scaleX back to 1 before the fingers are lifted.
        phone.framesUntil { trapezoid.mainFigure.scaleX == 1f }
        phone.touch(ACTION_POINTER_UP, hold, a, b.first + 400f to b.second, index = 2)
        phone.touch(ACTION_POINTER_UP, hold, a, index = 1)
        assertEquals(solved, geometry.getCurrentState())
        phone.framesUntil { savedState().moves == 4 }

        // moved over its place: the shadow shows; dropped there: it is on the board
        val place = level.dropPoint(trapezoid, origin)
        phone.touch(ACTION_MOVE, place)
        // Shadow index 1 marks the cells under figure 1 while it is held over a place where it
        // fits.
        assertTrue(level.boardCells.any { it.shadowIndex == 1 })
        phone.touch(ACTION_UP, place)
        assertTrue(trapezoid.mainFigure.inBoard)
        assertTrue(level.boardGL.board.cells.filter { it.line == 1 }.all { it.isOccupied })
        assertEquals(5, level.stats.moves)

        // a placed figure is picked up again, and put back
        phone.touch(ACTION_DOWN, screen(trapezoid.mainFigure.cells[1].globalCenter))
        // Touching one of its cells on the board lifts the figure at once and frees its cells.
        assertFalse(trapezoid.mainFigure.inBoard)
        assertTrue(level.boardGL.board.cells.none { it.isOccupied })
        val back = level.dropPoint(trapezoid, origin)
        phone.touch(ACTION_MOVE, back)
        phone.touch(ACTION_UP, back)
        assertTrue(trapezoid.mainFigure.inBoard)
        // The pick-up and the new drop take the count from 5 to 7.
        assertEquals(7, level.stats.moves)
        // every capture's looping spot animation has ended with its drop
        assertTrue(field<Map<BaseAnimator, *>>(level.animationController, "animations").keys.none { it is SpotAnimator })
        phone.framesUntil { savedState().moves == 7 }
        val state = savedState()
        phone.close()

        // a new launch rebuilds that board, those moves and that time
        val resumed = Phone.launch().launchToGameLevel()
        val again = resumed.figures.getValue(1).mainFigure
        assertTrue(again.inBoard)
        assertEquals(solved, again.figure.getCurrentState())
        assertFalse(resumed.figures.getValue(0).mainFigure.inBoard)
        assertEquals(7, resumed.stats.moves)
        // The timer goes on from the stored time, and that time is not 0, so the first check
        // cannot pass trivially.
        assertTrue(resumed.stats.time >= state.time)
        assertNotEquals(0L, state.time)
    }
}
