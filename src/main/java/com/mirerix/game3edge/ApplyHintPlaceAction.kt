package com.mirerix.game3edge

import com.mirerix.game3edge.model.Figure5

internal class ApplyHintPlaceAction(
    private val figure: Figure5,
    private val level: GameLevel
) : () -> Unit {
    override fun invoke() {
        figure.mainFigure.setPosition(figure.thumb.x, figure.thumb.y)
        level.hintFigure = figure
        // Input stays locked until the move action's finish listener releases it.
        level.lockInput = true
    }
}
