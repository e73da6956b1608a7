/*
 * Draws three square target spots (left edge middle, right edge middle, top middle) and turns the
 * captured figure's centre entering one into a rotate or flip callback. trackFigureGesture
 * measures distances to the spots, triggerGesture passes on only a change of gesture, and
 * applyGesture calls the listener and grows the hit spot. Listeners must be set through
 * initListeners beforehand, or gestures only resize spots. Spot sizes live in a single object
 * shared by every controller, while lastGesture belongs to each instance.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Vector2
import com.mirerix.game3edge.model.FigureViews

class FigureGestureController(
        private val screenX: Float,
        private val screenY: Float,
        private val texture: Texture
) {

    /**
     * The Boolean given to rotate is true for clockwise (left spot) and false for counterclockwise
     * (right spot).
     */
    fun initListeners(rotate: (FigureGL, Boolean) -> Unit, flip: (FigureGL) -> Unit) {
        rotateListener = rotate
        flipListener = flip
    }

    /**
     * Safe to call on every move, since a gesture fires only when it differs from the previous
     * one.
     */
    fun trackFigureGesture(figure: FigureViews) {
        triggerGesture(checkGestures(figure.mainFigure.globalCenter), figure.mainFigure)
    }

    /**
     * Each spot view is centred at its spot position moved 80 inward, e.g. the left one at (80,
     * screenY / 2).
     */
    fun onFigureCaptured(figure: FigureViews) {
        with(figure.leftSpot) {
            setPosCenter(Vector2(leftSpotPos).add(leftThumbOffset))
        }

        with(figure.rightSpot) {
            setPosCenter(Vector2(rightSpotPos).add(rightThumbOffset))
        }

        with(figure.topSpot) {
            setPosCenter(Vector2(topSpotPos).add(topThumbOffset))
        }
    }

    /**
     * Staying in the same spot fires once; the centre must reach another spot or leave all of them
     * (None) before the same gesture can fire again.
     */
    private fun triggerGesture(gesture: Gesture, figure: FigureGL) {
        if (lastGesture != gesture) {
            lastGesture = gesture
            applyGesture(gesture, figure)
        }
    }

    /**
     * Checks run left, right, then top, so a centre within reach of several spots resolves to the
     * first. A spot counts as hit when the distance is at most its full side length, not half of
     * it.
     */
    private fun checkGestures(figureGlobalCenter: Vector2): Gesture {
        val left = Vector2(leftSpotPos.x, leftSpotPos.y)
        val right = Vector2(rightSpotPos.x, rightSpotPos.y)
        val top = Vector2(topSpotPos.x, topSpotPos.y)

        return when {
            left.dst(figureGlobalCenter) <= Size.clockwise -> Gesture.RotateClockwise
            right.dst(figureGlobalCenter) <= Size.counterclockwise -> Gesture.RotateCounterClockwise
            top.dst(figureGlobalCenter) <= Size.flip -> Gesture.Flip
            else -> Gesture.None
        }
    }

    /**
     * Uses the current sizes, so a spot that was just hit is drawn larger.
     */
    fun draw(batch: Batch) {
        drawClockwiseSpot(batch)
        drawCounterclockwiseSpot(batch)
        drawFlipSpot(batch)
    }

    /**
     * Subtracting half the side centres the square on the spot position.
     */
    private fun drawClockwiseSpot(batch: Batch) {
        batch.draw(
                texture,
                leftSpotPos.x - Size.clockwiseHalf,
                leftSpotPos.y - Size.clockwiseHalf,
                Size.clockwise,
                Size.clockwise
        )
    }

    private fun drawFlipSpot(batch: Batch) {
        batch.draw(
                texture,
                topSpotPos.x - Size.flipHalf,
                topSpotPos.y - Size.flipHalf,
                Size.flip,
                Size.flip
        )
    }

    private fun drawCounterclockwiseSpot(batch: Batch) {
        batch.draw(
                texture,
                rightSpotPos.x - Size.counterclockwiseHalf,
                rightSpotPos.y - Size.counterclockwiseHalf,
                Size.counterclockwise,
                Size.counterclockwise
        )
    }

    /**
     * Read only while the spot positions below are built, so changing it later does not move the
     * spots.
     */
    private var sideSpotsElevation: Float = 0.0f
    /**
     * Spots sit on the screen edges, so about half of each left, right and top square lies off
     * screen.
     */
    private val leftSpotPos = Vector2(0f, screenY / 2f + sideSpotsElevation)
    private val rightSpotPos = Vector2(screenX, screenY / 2f + sideSpotsElevation)
    private val topSpotPos = Vector2(screenX / 2f, screenY)

    /**
     * Each offset points 80 units from its edge toward the screen centre.
     */
    private val leftThumbOffset = Vector2(80f, 0f)
    private val rightThumbOffset = Vector2(-80f, 0f)
    private val topThumbOffset = Vector2(0f, -80f)

    private var flipListener: ((FigureGL) -> Unit)? = null
    private var rotateListener: ((FigureGL, Boolean) -> Unit)? = null

    /**
     * Each hit multiplies that spot's side by 1.2 (300 to 360, half 180). Only None restores
     * sizes, so moving straight from one spot to another leaves the first one enlarged.
     */
    private fun applyGesture(gesture: Gesture, figure: FigureGL) {
        when (gesture) {
            FigureGestureController.Gesture.RotateClockwise -> {
                rotateListener?.invoke(figure, true)
                Size.hitClockwise()
            }
            FigureGestureController.Gesture.RotateCounterClockwise -> {
                rotateListener?.invoke(figure, false)
                Size.hitCounterclockwise()
            }
            FigureGestureController.Gesture.Flip -> {
                flipListener?.invoke(figure)
                Size.hitFlip()
            }
            FigureGestureController.Gesture.None -> {
                Size.reset()
            }
        }
    }

    private var lastGesture: Gesture = Gesture.None

    /**
     * A single object shared by every controller, so sizes changed by one instance show in all.
     */
    private object Size {
        private const val smallSize = 300f
        private const val largeFactor = 1.2f

        var clockwise = smallSize
        var clockwiseHalf = 150f
        var counterclockwise = smallSize
        var counterclockwiseHalf = 150f
        var flip = smallSize
        var flipHalf = 150f

        fun reset() {
            clockwise = smallSize
            counterclockwise = smallSize
            flip = smallSize
            clockwiseHalf = 150f
            counterclockwiseHalf = 150f
            flipHalf = 150f
        }

        fun hitClockwise() {
            clockwise *= largeFactor
            clockwiseHalf = clockwise / 2f
        }

        fun hitCounterclockwise() {
            counterclockwise *= largeFactor
            counterclockwiseHalf = counterclockwise / 2f
        }

        fun hitFlip() {
            flip *= largeFactor
            flipHalf = flip / 2f
        }
    }

    enum class Gesture {
        None,
        RotateClockwise,
        RotateCounterClockwise,
        Flip
    }

}
