/*
 * Rotates the hint figure in 60-degree steps over an animation. Clockwise uses negative degrees,
 * so two clockwise steps at alpha 0.5 give -60.
 */
package com.mirerix.game3edge

import com.mirerix.coregame.FigureTransformMap
import com.mirerix.game3edge.model.FigureViews

internal class ApplyHintRotateAnimation(
    private val map: FigureTransformMap,
    private val figure: FigureViews,
    private val level: GameLevel
) :
    (Float) -> Unit {
    override fun invoke(alpha: Float) {
        figure.mainFigure.rotation =
            (if (map.rotateClockwise) -1f else 1f) * 60f * map.rotationSteps * alpha
    }
}
