/*
 * Snapshot of one figure's id, state, fixed flag, drawn position and board offset, taken from a
 * live FigureGL; a list of these forms GameSavedState.figuresState.
 */
package com.mirerix.game3edge.model

import com.badlogic.gdx.math.Vector2
import com.mirerix.coregame.FigureCoords
import com.mirerix.game3edge.FigureGL

data class FigureSavedState(
    val figureId: Int = -1,
    val figureState: Int = -1,
    val isFixed: Boolean = false,
    val figureGlPosition: Vector2 = Vector2(),
    val figureOffset: FigureCoords? = null
)
{
    companion object {

        /**
         * Copies x and y into a new Vector2 instead of keeping a link to the view; boardOffset is
         * passed through as is and may be null.
         */
        fun fromFigureGl(figureGl: FigureGL): FigureSavedState {
            return FigureSavedState(
                figureId = figureGl.figure.getId(),
                figureState = figureGl.figure.getCurrentState(),
                isFixed = figureGl.figure.isFixed,
                figureGlPosition = Vector2(figureGl.x, figureGl.y),
                figureOffset = figureGl.figure.boardOffset
            )
        }

    }

}
