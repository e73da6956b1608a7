/*
 * Holds a puzzle piece as a small board of its own, marking the given occupied cells when it is
 * built. Rotation rebuilds every line from cell copies using the index scheme in rotatedLine and
 * inverts each cell's isUpside. Flip mirrors each line. Both then call clearConnections. The
 * current state code hashes the occupied cells, and buildFigureTransformMap compares it with the
 * fixed original code to find how to turn the piece back. Placement is tracked through boardOffset
 * and the one-way isFixed flag.
 */
package com.mirerix.coregame

class Figure(
        lines: Int,
        occupied: List<FigureCoords>,
        // original figure state don't change after any transformations with figure
        val figureOriginalStateCode: Int,
        // original figure pos don't change after any transformations with figure
        val figureOriginalPos: FigureCoords,
        // while figure locates above board this variable keeps figure relative position to board top left corner
        var boardOffset: FigureCoords? = null
) : Board(lines) {

    /**
     * Set only by fixFigure; nothing shown here clears it again.
     */
    var isFixed: Boolean = false
        private set

    init {
        // Each coordinate must index an existing cell of board, otherwise the list access throws.
        occupied.forEach { board[it.line][it.position].isOccupied = true }
    }

    fun getCurrentState() = Utils.calcFigureStateCode(cells)

    /**
     * Built only from the original code and position, so the id stays the same after flips and
     * rotations.
     */
    fun getId() = "${figureOriginalStateCode}${figureOriginalPos.line}${figureOriginalPos.position}".hashCode()

    fun flip() {
        // Each line takes its cells in reverse order, and every copy gets its new index as
        // position, so a line of 3 maps old positions 2,1,0 to 0,1,2.
        this.board = (0 until lines).map { lineNum ->
            board[lineNum].indices.reversed().mapIndexed { i, index -> board[lineNum][index].copy().apply { line=lineNum; position=i} }
        }
        clearConnections()
    }

    fun fixFigure() {
        // Only a figure with a board offset can be fixed, and fixing it a second time has no
        // effect.
        if (boardOffset != null && !isFixed) {
            this.isFixed = true
        }
    }

    fun buildRotatedFigure(clockwise: Boolean) {
        // Every new line reads from the old board, which is replaced only after all lines are
        // built.
        this.board = this.board.mapIndexed { lineNum, line -> buildRotateLine(clockwise, lineNum) }
        clearConnections()
    }

    /** line mutation always has the same strategy:
     * take indexes of needed cells from mutation scheme and
     * build a new line according to that scheme */
    fun buildRotateLine(clockwise: Boolean, lineNum: Int): List<BoardCell> {
        return rotatedLine(clockwise, lineNum)
                .mapIndexed { i, coords -> board[coords.line][coords.position].copy().apply { line=lineNum; position=i; isUpside=!isUpside} }
    }

    /** this method contain line mutation scheme in it's structure */
    fun rotatedLine(clockwise: Boolean, lineNum: Int): List<FigureCoords> {
        // A first line with more than one cell marks the inverted shape, which decides the line
        // lengths below.
        val isUpsideDown = board[0].size > 1
        val lines = if (!isUpsideDown) {
            (0 until itemsPerLine(lineNum, isUpsideDown)).map { n ->
                (n/2) + lineNum + (n%2)
            }.run { if (clockwise) asReversed() else this }
        } else {
            (0 until itemsPerLine(lineNum, isUpsideDown)).map { it/2 }.run { if (clockwise) asReversed() else this }
        }
        val positions = if (!isUpsideDown) {
            (0 until itemsPerLine(lineNum, isUpsideDown)).map { n ->
                if (clockwise) (n%2 + lineNum*2) else n
            }
        } else {
            (0 until itemsPerLine(lineNum, isUpsideDown)).map { n ->
                if (!clockwise) {
                    (board.indices.last - lineNum) * 2 + (n%2)
                } else {
                    n
                }
            }
        }
        // Lines and positions pair by index; both lists have itemsPerLine entries.
        return lines.zip(positions).map { FigureCoords(it.first, it.second) }
    }

    fun buildFigureTransformMap(): FigureTransformMap {
        val transformMap = FigureTransformMap(false, false, 0)
        // Works on a copy so that this figure's board is not reassigned during the search.
        val figure = copy()
        val initState = figure.getCurrentState()
        var rotateSteps = 0
        // The do-while always rotates at least once, so a figure already in its original state
        // loops a full cycle back to initState.
        do {
            figure.buildRotatedFigure(true); ++rotateSteps
        } while (figure.getCurrentState() != figure.figureOriginalStateCode && figure.getCurrentState() != initState)
        if (figure.figureOriginalStateCode == figure.getCurrentState()) {
            transformMap.apply {
                flip = false
                rotateClockwise = true
                rotationSteps = rotateSteps
            }
        } else {
            // Rotation alone never reached the original code, so the mirrored shape is searched
            // the same way.
            figure.flip()
            val initState = figure.getCurrentState()
            var rotateSteps = 0
            do {
                figure.buildRotatedFigure(true); ++rotateSteps
            } while (figure.getCurrentState() != figure.figureOriginalStateCode && figure.getCurrentState() != initState)
            if (figure.getCurrentState() == figure.figureOriginalStateCode) {
                transformMap.apply {
                    flip = true
                    rotateClockwise = true
                    rotationSteps = rotateSteps
                }
            } else {
                throw IllegalStateException("Figure state doesn't match")
            }
        }
        // Six steps make a full turn, so 4 clockwise becomes 2 counterclockwise and 6 becomes 0,
        // while 3 stays clockwise.
        if ((6 - transformMap.rotationSteps) < transformMap.rotationSteps) {
            transformMap.apply {
                rotationSteps = 6 - rotationSteps
                rotateClockwise = !rotateClockwise
            }
        }
        return transformMap
    }

    private fun copy() = Figure(
        lines = board.size,
        occupied = listOf(),
        boardOffset = boardOffset,
        figureOriginalStateCode = figureOriginalStateCode,
        figureOriginalPos = figureOriginalPos
    ).apply {
        // The copy is built empty and then takes the current lines, so its state matches this
        // figure's current state rather than an occupied list.
        board = this@Figure.board.map { it.toList() }
    }

    private fun itemsPerLine(lineNum: Int, isUpsideDown: Boolean) : Int {
        val reverseLengthIndex: Int = if(isUpsideDown) {
            lineNum
        } else {
            board.indices.last - lineNum
        }
        return 2 * reverseLengthIndex + 1
    }

}
