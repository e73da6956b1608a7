/*
 * Builds one cell actor for each occupied cell of a figure and lays them out so the figure's
 * lowest occupied coordinates sit at the group's origin. Layout first finds the minimum unit-step
 * coordinates, then places every cell at its scaled position minus that minimum scaled by the
 * actor's own steps. The actors reflect the figure only as of the last build, so reinit must run
 * after the figure changes.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.mirerix.coregame.BoardCell
import com.mirerix.coregame.Figure

class FigureGL(
        val index: Int,
        id: String,
        val figure: Figure,
        val cellTexture: Texture,
        val scale: Float = 1f
) : BaseGroup(id) {

    /**
     * True once the figure has a board offset; it says nothing about the actors themselves.
     */
    val inBoard: Boolean
        get() = figure.boardOffset != null

    init {
        init(cellTexture, scale)
    }

    /**
     * Children must be removed first, or a second build would stack a duplicate set of actors on
     * the old ones.
     */
    fun reinit() {
        clearActors()
        init(cellTexture, scale)
    }

    private fun clearActors() {
        clearChildren()
    }

    private fun init(cellTexture: Texture, scale: Float) {
        // smallest unit-scale coordinates of the occupied cells, used to shift the figure to its origin
        val occupied: List<BoardCell> = figure.cells.filter { it.isOccupied }
        // With no occupied cells both minimums fall back to 0, so no shift is applied and no
        // actors are added.
        val minX = occupied
                .map { Utils.cellPositionToGLPosition(figure.lines, it.line, it.position, 1f, 1f, figure.isUpsideDown).first }
                .minOrNull() ?: 0F
        val minY = occupied
                .map { Utils.cellPositionToGLPosition(figure.lines, it.line, it.position, 1f, 1f, figure.isUpsideDown).second }
                .minOrNull() ?: 0F

        for (cell in figure.cells) {
            if (!cell.isOccupied) continue

            val cellActor = CellActor(TextureRegion(cellTexture), cell, scale)

            // Cells that are not upside reuse the same texture turned half a turn.
            if (!cell.isUpside) {
                cellActor.rotation = 180f
            }

            val (initX, initY) = Utils.cellPositionToGLPosition(figure.lines, cell.line, cell.position,
                    cellActor.halfStepX, cellActor.stepY, figure.isUpsideDown)

            // Scaling the unit minimum by this actor's steps puts the lowest cell at 0: a unit
            // minX of 2 with halfStepX 40 shifts every cell left by 80.
            cellActor.setPosition(
                    initX - cellActor.halfStepX * minX,
                    initY - cellActor.stepY * minY
            )

            addActor(cellActor)
        }
    }
}
