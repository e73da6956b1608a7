/*
 * Turns up to three touch pointers into rotate and flip callbacks while a figure is captured.
 * Pointers 1 and 2 moving apart or together by more than 300 units fire onFlip; otherwise pointers
 * 0 and 1 turning more than 15 degrees fire onRotate. Baselines are taken when a pair first
 * appears and kept until a gesture fires or capture ends. Firing clears pointers 1 and 2, so those
 * fingers must touch down again before another gesture.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.math.Vector2
import com.mirerix.game3edge.model.FigureViews
import kotlin.math.abs

class FigureGestureHelper(
        private val onRotate: (clockwise: Boolean) -> Unit,
        private val onFlip: () -> Unit
) {

    private var p1: Vector2? = null
    private var p2: Vector2? = null
    private var p3: Vector2? = null

    private var initRotationVector: Vector2? = null
    private var initFlipDistance: Float? = null

    companion object {
        private const val FLIP_THRESHOLD = 300F
        private const val ROTATION_THRESHOLD = 15f
    }

    /**
     * Pointer indices above 2 are stored nowhere but still trigger a check.
     */
    fun touchDown(captured: FigureViews?, x: Int, y: Int, index: Int) {
        when (index) {
            0 -> p1 = Vector2(x.toFloat(), y.toFloat())
            1 -> p2 = Vector2(x.toFloat(), y.toFloat())
            2 -> p3 = Vector2(x.toFloat(), y.toFloat())
        }

        checkGesture(captured, p1, p2, p3)
    }

    fun touchUp(captured: FigureViews?, index: Int) {
        when (index) {
            0 -> p1 = null
            1 -> p2 = null
            2 -> p3 = null
        }

        checkGesture(captured, p1, p2, p3)
    }

    /**
     * A drag updates only a pointer already down, so a pointer cleared by resetGesture stays null
     * until its next touchDown.
     */
    fun touchDragged(captured: FigureViews?, x: Int, y: Int, index: Int) {
        when (index) {
            0 -> p1 = p1?.run { Vector2(x.toFloat(), y.toFloat()) }
            1 -> p2 = p2?.run { Vector2(x.toFloat(), y.toFloat()) }
            2 -> p3 = p3?.run { Vector2(x.toFloat(), y.toFloat()) }
        }

        checkGesture(captured, p1, p2, p3)
    }

    private fun checkGesture(captured: FigureViews?, p1: Vector2?, p2: Vector2?, p3: Vector2?) {
        if (captured != null) {
            // Flip takes priority: while pointers 1 and 2 are both down, rotation is never
            // checked.
            if (checkFlipGesture(p2, p3)) return

            checkRotationGesture(p1, p2)
        } else {
            // Without a captured figure the baselines are dropped, so the next capture measures
            // from fresh positions.
            initFlipDistance = null
            initRotationVector = null
        }
    }

    private fun checkRotationGesture(p1: Vector2?, p2: Vector2?): Boolean {
        if (p1 != null && p2 != null) {
            if (initRotationVector == null) {
                initRotationVector = p2.cpy().sub(p1)
            } else {
                val currRotationVector = p2.cpy().sub(p1)
                // The signed angle of the current vector against the baseline; a 20 degree turn
                // passes the threshold, and a negative angle is reported as clockwise.
                val angle = initRotationVector?.let { currRotationVector.angle(it) } ?: 0f

                if (abs(angle) > ROTATION_THRESHOLD) {
                    resetGesture()
                    onRotate(angle < 0)
                }
            }

            return true
        }
        return false
    }

    private fun checkFlipGesture(p2: Vector2?, p3: Vector2?): Boolean {
        if (p2 != null && p3 != null) {
            if (initFlipDistance == null) {
                initFlipDistance = p2.cpy().dst(p3)
            } else {
                val currFlipDistance = p2.cpy().dst(p3)
                // Absolute change in pointer spacing: from 200 to 520 gives 320, which exceeds 300
                // and fires a flip.
                val diffFlipDistance = initFlipDistance?.let { currFlipDistance - it } ?: 0f

                if (abs(diffFlipDistance) > FLIP_THRESHOLD) {
                    resetGesture()
                    onFlip()
                }
            }
            return true
        }
        return false
    }

    /**
     * Pointer 0 is kept, so a rotation can start again with just a new second finger.
     */
    private fun resetGesture() {
        p2 = null
        p3 = null
        initRotationVector = null
        initFlipDistance = null
    }
}
