/*
 * Finishes a hint by putting the figure on the board. It aligns the figure's model with the map's
 * flip and rotations, then finds the board cell that matches the figure's first cell. The figure
 * slides there over 500 ms, and after that it is committed to the board and input is unlocked.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.math.Vector2
import com.mirerix.coregame.FigureCoords
import com.mirerix.coregame.FigureTransformMap
import com.mirerix.game3edge.model.FigureViews
import kotlin.math.abs

internal class ApplyHintMoveAction(
    private val map: FigureTransformMap,
    private val figure: FigureViews,
    private val level: GameLevel
) : () -> Unit {
    override fun invoke() {
        // 1. align our figure to the board
        figure.mainFigure.rotation = 0f
        figure.mainFigure.scaleX = 1f
        if (map.flip) {
            level.flipFigureModel(figure)
        }
        repeat(map.rotationSteps) {
            level.rotateFigureModel(figure, map.rotateClockwise)
        }
        val cellWeThumb = figure.mainFigure.cells.first()
        // The target cell is the first figure cell's line and position minus figureOriginalPos, so
        // cell (3, 5) with origin (-2, -1) gives board cell (5, 6); first throws if no cell
        // matches.
        val cellWeArePlaced = level.boardGL.cells.first {
            it.cell.line == cellWeThumb.cell.line - figure.mainFigure.figure.figureOriginalPos.line
                    && it.cell.position == cellWeThumb.cell.position - figure.mainFigure.figure.figureOriginalPos.position
        }
        val currentPos = Vector2(figure.mainFigure.x, figure.mainFigure.y)
        val delta = cellWeArePlaced.globalCenter.sub(cellWeThumb.globalCenter)
        level.animationController.animate()
            .withDuration(500)
            .withFinishListener { // 3. fix model
                // Final position is set exactly from the start position and the whole delta.
                val newPos = currentPos.cpy().add(delta)
                figure.mainFigure.setPosition(newPos.x, newPos.y)
                // The board receives the absolute values of figureOriginalPos, so an origin of
                // (-2, -1) is stored as (2, 1).
                level.boardGL.board.putFigure(
                    figure.mainFigure.figure, FigureCoords(
                        abs(figure.mainFigure.figure.figureOriginalPos.line), abs(
                            figure.mainFigure.figure.figureOriginalPos.position
                        )
                    )
                )
                figure.mainFigure.figure.fixFigure()
                level.onFigurePlaced()
                level.hintFigure = null
                // Input, locked by the place action, is released only after the figure is fixed
                // and the level has been notified.
                level.lockInput = false
            }
            .animate { alpha -> // 2. move our figure to the board
                val newPos = currentPos.cpy().add(delta.cpy().scl(alpha))
                figure.mainFigure.setPosition(newPos.x, newPos.y)

            }
    }
}
