package com.mirerix.game3edge

import com.mirerix.game3edge.model.FigureViews
import org.junit.Assert.assertEquals
import org.junit.Test
import sun.misc.Unsafe

class FigureGestureHelperTest {
    private val turns = mutableListOf<Boolean>()
    private var flips = 0
    /**
     * Records each turn's direction and counts mirrors.
     */
    private val helper = FigureGestureHelper({ turns += it }, { flips++ })

    // The helper only asks whether a figure is captured; one is made without its textures.
    private val captured = Unsafe::class.java.getDeclaredField("theUnsafe")
        .apply { isAccessible = true }.let { (it.get(null) as Unsafe).allocateInstance(FigureViews::class.java) as FigureViews }

    /** Second finger 300 to the right of the first, then moved to the given point. */
    private fun turn(x: Int, y: Int, figure: FigureViews? = captured) {
        helper.touchDown(figure, 500, 500, 0)
        helper.touchDown(figure, 800, 500, 1)
        helper.touchDragged(figure, x, y, 1)
        helper.touchUp(figure, 1)
    }

    @Test
    fun secondFingerTurnsPastFifteenDegreesInItsDirection() {
        turn(795, 540)   // about 8 degrees
        // Below the 15-degree threshold nothing is reported.
        assertEquals(emptyList<Boolean>(), turns)
        turn(760, 650)   // clockwise on the screen, y down
        turn(760, 350)
        // Moved down, (260, 150) from the first finger is about 30 degrees and reports true; moved
        // up it reports false.
        assertEquals(listOf(true, false), turns)
        // With no captured figure the gesture is ignored.
        turn(760, 650, figure = null)
        assertEquals(2, turns.size)
    }

    @Test
    fun secondAndThirdFingersMirrorWhenSpreadOrPinchedPastThreeHundred() {
        fun move(from: Int, to: Int) {
            helper.touchDown(captured, 500, 500, 0)
            helper.touchDown(captured, 200, 900, 1)
            // Spread is the third finger's distance from the second at x = 200: 400 gives 200, 650
            // gives 450, a change of 250.
            helper.touchDown(captured, from, 900, 2)
            helper.touchDragged(captured, to, 900, 2)
            helper.touchUp(captured, 2)
            helper.touchUp(captured, 1)
        }
        move(400, 650)   // spread by 250
        assertEquals(0, flips)
        move(400, 750)   // spread by 350
        move(600, 250)   // pinched by 350
        assertEquals(2, flips)
        // Two-finger spreads never report a turn.
        assertEquals(emptyList<Boolean>(), turns)
    }
}
