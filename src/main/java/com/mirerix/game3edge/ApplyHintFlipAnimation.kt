/*
 * Mirrors the hint figure over an animation: scaleX runs from 1 at alpha 0 to -1 at alpha 1.
 */
package com.mirerix.game3edge

import com.mirerix.game3edge.model.FigureViews

internal class ApplyHintFlipAnimation(
    private val figure: FigureViews,
    private val level: GameLevel
) :
    (Float) -> Unit {

    override fun invoke(alpha: Float) {
        figure.mainFigure.scaleX = 1 - 2 * alpha
    }
}
