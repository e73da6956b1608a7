package com.mirerix.coregame

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class FigureTest {
    private val stripCells = (0..3).map { FigureCoords(2, it) }
    private fun strip() = Figure(3, stripCells, Figure(3, stripCells, 0, FigureCoords()).getCurrentState(), FigureCoords())

    @Test
    fun turnsBothWaysAndMirrors() {
        val figure = strip()
        val solved = figure.getCurrentState()
        figure.buildRotatedFigure(true)
        assertEquals(true, figure.isUpsideDown)
        assertNotEquals(solved, figure.getCurrentState())
        figure.buildRotatedFigure(false)
        assertEquals(solved, figure.getCurrentState())
        // Six turns in one direction bring the code back to where it started.
        repeat(6) { figure.buildRotatedFigure(true) }
        assertEquals(solved, figure.getCurrentState())
        figure.flip()
        val mirrored = figure.getCurrentState()
        // No turn of the mirrored strip matches the solved code, and six turns bring back the
        // mirrored one.
        repeat(6) { figure.buildRotatedFigure(true); assertNotEquals(solved, figure.getCurrentState()) }
        assertEquals(mirrored, figure.getCurrentState())
        figure.flip()
        assertEquals(solved, figure.getCurrentState())
    }

    @Test
    fun transformMapLeadsBackToTheSolvedState() {
        val solvedFigure = strip()
        assertEquals(FigureTransformMap(false, false, 0), solvedFigure.buildFigureTransformMap())
        val figure = strip().apply { flip(); repeat(5) { buildRotatedFigure(true) } }
        val map = figure.buildFigureTransformMap()
        assertEquals(true, map.flip)
        assert(map.rotationSteps <= 3)
        figure.flip()
        repeat(map.rotationSteps) { figure.buildRotatedFigure(map.rotateClockwise) }
        assertEquals(figure.figureOriginalStateCode, figure.getCurrentState())
        // Five clockwise turns are undone by one more clockwise turn, so the map takes the shorter
        // way round.
        val turned = strip().apply { repeat(5) { buildRotatedFigure(true) } }
        assertEquals(FigureTransformMap(false, true, 1), turned.buildFigureTransformMap())
        // Three cells can never reach the four-cell strip's solved code, so building the map
        // fails.
        val other = Figure(3, stripCells.take(3), solvedFigure.getCurrentState(), FigureCoords())
        assertThrows(IllegalStateException::class.java) { other.buildFigureTransformMap() }
    }
}
