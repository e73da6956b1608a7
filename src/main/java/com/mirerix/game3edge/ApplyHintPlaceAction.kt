/*
 * Starts a hint by moving the main figure onto its thumb, making it the level's hint figure and
 * locking input until the move action clears both.
 */
package com.mirerix.game3edge

import com.mirerix.game3edge.model.FigureViews

internal class ApplyHintPlaceAction(
    private val figure: FigureViews,
    private val level: GameLevel
) : () -> Unit {
    override fun invoke() {
        figure.mainFigure.setPosition(figure.thumb.x, figure.thumb.y)
        level.hintFigure = figure
        level.lockInput = true
    }
}
