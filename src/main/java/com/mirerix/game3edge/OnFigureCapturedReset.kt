/*
 * Returns the three spots to zero rotation and full scale, which undoes the captured-flip
 * animation whatever alpha it reached.
 */
package com.mirerix.game3edge

import com.mirerix.game3edge.model.FigureViews

class OnFigureCapturedReset(private val figure: FigureViews) : () -> Unit {
    override fun invoke() {
        figure.leftSpot.rotation = 0f
        figure.rightSpot.rotation = 0f
        figure.topSpot.scaleX = 1f
    }
}
