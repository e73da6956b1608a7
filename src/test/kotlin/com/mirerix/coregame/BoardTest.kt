package com.mirerix.coregame

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BoardTest {
    private fun single() = Figure(1, listOf(FigureCoords(0, 0)), 0, FigureCoords())
    private fun trapezoid() = Figure(2, listOf(FigureCoords(1, 0), FigureCoords(1, 1), FigureCoords(1, 2)), 0, FigureCoords())
    /**
     * Lists covered cells as (line, position) pairs in the board's own cell order, which the list
     * equality checks below depend on.
     */
    private fun Board.occupied() = cells.filter { it.isOccupied }.map { it.line to it.position }

    @Test
    fun fitNeedsCellsInsideFreeAndOfTheSameOrientation() {
        val board = Board(3)
        // Offset (1, 0) moves the row's cells to (2, 0), (2, 1) and (2, 2).
        assertTrue(board.isFigureFit(trapezoid(), FigureCoords(1, 0)))
        assertFalse(board.isFigureFit(trapezoid(), FigureCoords(2, 0)))  // below the last line
        assertFalse(board.isFigureFit(trapezoid(), FigureCoords(0, 2)))  // past the line's end
        assertFalse(board.isFigureFit(single(), FigureCoords(1, 1)))     // up triangle on a down cell
        board.getCell(2, 4)!!.isEmpty = true
        assertFalse(board.isFigureFit(single(), FigureCoords(2, 4)))
        board.putFigure(single(), FigureCoords(1, 2))
        // The single now holds (1, 2), one of the cells (1, 0), (1, 1) and (1, 2) the row would
        // need at offset (0, 0).
        assertFalse(board.isFigureFit(trapezoid(), FigureCoords(0, 0)))
    }

    @Test
    fun putRemoveAndShadowCoverTheSameCells() {
        val board = Board(3)
        val figure = trapezoid()
        val offset = FigureCoords(1, 2)
        assertEquals(listOf(2 to 2, 2 to 3, 2 to 4), board.figureShadow(figure, offset).map { it.line to it.position })
        board.putFigure(figure, offset)
        assertEquals(listOf(2 to 2, 2 to 3, 2 to 4), board.occupied())
        assertEquals(offset, figure.boardOffset)
        board.removeFigure(figure)
        assertTrue(board.occupied().isEmpty())
        assertNull(figure.boardOffset)
        board.putFigure(single(), FigureCoords(2, 2))
        // The figure's boardOffset is already null, so nothing is cleared, and the single on (2,
        // 2) stays even though the row once covered that cell.
        board.removeFigure(figure)  // a second removal leaves the cells alone
        assertEquals(listOf(2 to 2), board.occupied())
    }

    @Test
    fun completedWhenEveryCellIsCoveredOrEmpty() {
        val board = Board(2)
        board.putFigure(trapezoid(), FigureCoords(0, 0))
        assertFalse(board.isGameCompleted())
        board.getCell(0, 0)!!.isEmpty = true
        assertTrue(board.isGameCompleted())
    }
}
