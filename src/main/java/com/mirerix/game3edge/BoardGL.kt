/*
 * Builds one CellActor for each non-empty cell of a Board and shifts them so the smallest layout
 * coordinates land at the group origin. It also holds a shadow: a list of figure coordinates plus
 * one index. Cells at those coordinates get that index on their next updateCells call, and
 * CellActor draws them with it. So setShadow followed by updateCells is the order that shows a
 * shadow. bestMatch snaps a figure cell to the nearest board cell within half a cell width.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.mirerix.coregame.Board
import com.mirerix.coregame.FigureCoords

class BoardGL(id: String, val board: Board, scale: Float = 1f): BaseGroup(id) {

    private val shadow = mutableListOf<FigureCoords>()
    private var shadowIndex: Int = -1

    init {
        // Positions are computed here with steps of 1, and then scaled by the actor's steps at 120
        // to get the offset. This is 0 when the board has no non-empty cells.
        val minX = board.cells.filterNot { it.isEmpty }
                .map {
                    Utils.cellPositionToGLPosition(
                            board.lines, it.line, it.position, 1f, 1f, board.isUpsideDown
                    ).first
                }
                .minOrNull() ?: 0f

        val minY = board.cells.filterNot { it.isEmpty }
                .map {
                    Utils.cellPositionToGLPosition(
                            board.lines, it.line, it.position, 1f, 1f, board.isUpsideDown
                    ).second
                }
                .minOrNull() ?: 0f

        board.cells.forEach { cell ->
            if (!cell.isEmpty) {
                val cellActor = CellActor(
                        TextureRegion(ResourcesService.Textures.triEmpty),
                        cell, scale
                )
                // Cells that are not upside are turned half a turn around their centered origin.
                if (!cell.isUpside) cellActor.rotation = 180f

                Utils.cellPositionToGLPosition(
                        board.lines,
                        cell.line,
                        cell.position,
                        cellActor.halfStepX,
                        cellActor.stepY,
                        board.isUpsideDown
                ).also {
                    cellActor.setPosition(
                            it.first - minX * cellActor.halfStepX,
                            it.second - minY * cellActor.stepY
                    )
                }

                addActor(cellActor)
            }
        }
    }

    fun clearShadow() = shadow.clear()

    /**
     * This replaces any previous shadow. Cells show it only after updateCells.
     */
    fun setShadow(coords: List<FigureCoords>, index: Int) {
        clearShadow()
        shadow.addAll(coords)
        shadowIndex = index
    }

    /**
     * On every call, each cell's texture is reset to the empty triangle and occupied cells are
     * hidden. Cells outside the shadow get -1.
     */
    fun updateCells() = cells.forEach { cell: CellActor ->
        cell.shadowIndex = when {
            shadow.any { it.line == cell.cell.line && it.position == cell.cell.position } -> shadowIndex
            else -> -1
        }
        cell.texture = TextureRegion(ResourcesService.Textures.triEmpty)
        cell.isVisible = !cell.cell.isOccupied
    }

    /**
     * Example: with stepX 60, only board cells whose centers are within 30 units count, and the
     * closest one wins. Otherwise the result is null.
     */
    fun bestMatch(figureCell: CellActor): CellActor? = cells.filter {
        it.globalCenter.dst(figureCell.globalCenter) <= 0.5f * it.stepX
    }.minByOrNull {
        it.globalCenter.dst(figureCell.globalCenter)
    }
}
