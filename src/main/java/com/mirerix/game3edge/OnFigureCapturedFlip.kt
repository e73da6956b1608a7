/*
 * Animates the captured figure's spots: the left and right spots turn to -60 and +60 degrees while
 * the top spot mirrors.
 */
package com.mirerix.game3edge

import com.mirerix.game3edge.model.FigureViews

internal class OnFigureCapturedFlip(private val figure: FigureViews) : (Float) -> Unit {

    override fun invoke(alpha: Float) {
        figure.leftSpot.rotation = -60f * alpha
        figure.rightSpot.rotation = 60f * alpha
        figure.topSpot.scaleX = 1 - 2 * alpha
    }
}
