/*
 * Mirrors a figure over an animation, with scaleX going from 1 to -1.
 */
package com.mirerix.game3edge

internal class FlipFigureScaleListener(private val figure: FigureGL) : (Float) -> Unit {
    override fun invoke(alpha: Float) {
        figure.scaleX = 1 - 2 * alpha
    }
}
