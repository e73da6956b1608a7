/*
 * Models a triangular board of alternately up- and down-pointing cells, built at construction as
 * rows of 1, 3, 5… cells and linked into a neighbour graph. Figures are grids of the same cell
 * type. Each query maps a figure's occupied cells onto board coordinates by adding an offset, and
 * also through mapUpsideDownModelPos when the figure is upside down. isFigureFit is the check to
 * call before putFigure, which sets occupancy without bounds checks. removeFigure undoes putFigure
 * using the offset that putFigure stored on the figure.
 */
package com.mirerix.coregame

import java.util.UUID

open class Board(
	val lines: Int
) {
	/**
	 * Row-major grid where, as built, row n holds 2n + 1 cells; it is protected and lateinit so
	 * subclasses can reassign it.
	 */
	protected lateinit var board: List<List<BoardCell>>
	private val figures: MutableList<Figure> = mutableListOf()

	val cells: List<BoardCell>
		get() = board.flatten()

	/**
	 * True when the first row has more than one cell; buildBoard always starts with a single-cell
	 * row, so a board as built reports false.
	 */
	val isUpsideDown: Boolean
		get() = board.first().size > 1

	init {
		buildBoard()
	}

	/**
	 * Returns null rather than throwing for any row or position out of range.
	 */
	fun getCell(line: Int, position: Int): BoardCell? = board.getOrNull(line)?.getOrNull(position)

	/**
	 * -1 signals a missing row, e.g. itemsCount(lines) on a board of lines rows.
	 */
	fun itemsCount(line: Int): Int = board.getOrNull(line)?.size ?: -1

	/**
	 * Every occupied figure cell must land inside the board on a cell of the same orientation that
	 * is neither occupied nor marked empty; unoccupied figure cells are skipped and may fall
	 * outside. Example: an upside-down figure cell at local (1, 0) with offset (2, 3) is checked
	 * against board cell (3, 5).
	 */
	fun isFigureFit(figure: Figure, boardOffset: FigureCoords): Boolean {
		for ((coords, cell) in figure.board.flattenIndexed()) {
			val line = coords.line + boardOffset.line
			val position = mapUpsideDownModelPos(
				figure.isUpsideDown,
				coords.line,
				coords.position + boardOffset.position
			)

			if (cell.isOccupied) {
				if (isCoordsInBoard(line, position)) {
					if (board[line][position].isUpside != cell.isUpside || isCellOccupied(line, position)) {
						return false
					}
				} else {
					return false
				}
			}
		}

		return true
	}

	/**
	 * Empty-marked cells count as filled; with zero lines there are no cells, so this is true.
	 */
	fun isGameCompleted(): Boolean = cells.all { it.isOccupied || it.isEmpty }

	/**
	 * Uses the same mapping as isFigureFit but checks nothing, so returned coordinates may lie
	 * outside the board.
	 */
	fun figureShadow(figure: Figure, boardOffset: FigureCoords): List<FigureCoords> {
		return figure.board.flattenIndexed()
			.filter { it.second.isOccupied }
			.map {
				it.first.let { coords ->
					coords.line + boardOffset.line to mapUpsideDownModelPos(
						figure.isUpsideDown,
						coords.line,
						coords.position + boardOffset.position
					)
				}
			}
			.map { FigureCoords(it.first, it.second) }
	}

	/**
	 * Precondition: isFigureFit returned true for this offset; any mapped coordinate outside the
	 * board throws IndexOutOfBoundsException.
	 */
	fun putFigure(figure: Figure, boardOffset: FigureCoords) {
		figure.boardOffset = boardOffset
		figures.add(figure)

		figure.board.flattenIndexed()
			.filter { it.second.isOccupied }
			.forEach {
				it.first.let { coords ->
					val line = coords.line + boardOffset.line
					val position = mapUpsideDownModelPos(
						figure.isUpsideDown,
						coords.line,
						coords.position + boardOffset.position
					)

					board[line][position].isOccupied = true
				}
			}
	}

	/**
	 * Needs the offset putFigure stored; if it is null, no cells are cleared but the figure is
	 * still dropped from the list, and the offset is nulled only after the loop has read it.
	 */
	fun removeFigure(figure: Figure) {
		figure.board.flattenIndexed()
			.filter { it.second.isOccupied }
			.forEach {
				it.first.let { coords ->
					val boardOffset = figure.boardOffset ?: return@forEach
					val line = coords.line + boardOffset.line
					val position = mapUpsideDownModelPos(
						figure.isUpsideDown,
						coords.line,
						coords.position + boardOffset.position
					)

					board[line][position].isOccupied = false
				}
			}

		figures.remove(figure)
		figure.boardOffset = null
	}

	/**
	 * Cells marked empty count as taken, so no figure can cover them.
	 */
	private fun isCellOccupied(line: Int, position: Int): Boolean {
		return board[line][position].let {
			it.isOccupied || it.isEmpty
		}
	}

	private fun isCoordsInBoard(line: Int, position: Int): Boolean {
		return line in 0 until board.size && position in 0 until board[line].size
	}

	// Line n holds 2n + 1 cells; even positions point up, odd positions point down
	private fun buildBoard() {
		// A cell's line value is (itemsCount + 1) / 2 - 1, which equals the row index n.
		board = (0 until lines)
			.map { (it + 1) * 2 - 1 }
			.map { itemsCount ->
				(0 until itemsCount).map { position ->
					BoardCell(position % 2 == 0, (itemsCount + 1) / 2 - 1, position, UUID.randomUUID().toString())
				}
			}

		// Runs only once the whole grid exists, because each cell links to cells in its own row
		// and the next one.
		buildConnections()
	}

	protected fun buildConnections() {
		board.forEachIndexed { line, items ->
			items.forEachIndexed { position, _ ->
				buildConnectionForCell(board, line, position)
			}
		}
	}

	/**
	 * Resets all six links on each cell so that buildConnections can relink it.
	 */
	protected fun clearConnections() {
		board.forEachIndexed { _, items ->
			items.forEachIndexed { _, item ->
				nullConnections(item)
			}
		}
	}

	private fun nullConnections(cell: BoardCell) {
		cell.child = null
		cell.rightChild = null
		cell.leftChild = null
		cell.parent = null
		cell.leftParent = null
		cell.rightParent = null
	}

	/**
	 * An up cell at position p links to the down cell at p + 1 in the next row, and gets no link
	 * on the last row. A down cell always sits at an odd position, so both same-row neighbours
	 * exist. Example: row 1 holds up 0, down 1 and up 2; cell 1 gets leftChild 0 and rightChild 2,
	 * and cell (0, 0) gets child (1, 1).
	 */
	private fun buildConnectionForCell(board: List<List<BoardCell>>, line: Int, position: Int) {
		val currentCell = board[line][position]
		if (currentCell.isUpside) {
			if (line + 1 in 0 until board.size) {
				board[line + 1][position + 1].let { child ->
					currentCell.child = child
					child.parent = currentCell
				}
			}
		} else {
			board[line][position - 1].let { leftChild ->
				currentCell.leftChild = leftChild
				leftChild.rightParent = currentCell
			}

			board[line][position + 1].let { rightChild ->
				currentCell.rightChild = rightChild
				rightChild.leftParent = currentCell
			}
		}
	}

	// Upside-down figures are shifted by two positions per line to match the board layout
	fun mapUpsideDownModelPos(isUpsideDown: Boolean, line: Int, pos: Int): Int {
		// Example: figure-local row 2 at position 1 maps to 1 + 4 = 5; the row passed in is the
		// figure's own, not the board's.
		return if (isUpsideDown) pos + line * 2 else pos
	}
}

/**
 * Pairs each cell with its (row, index) in row-major order; figure-local coordinates come from
 * here.
 */
fun List<List<BoardCell>>.flattenIndexed(): List<Pair<FigureCoords, BoardCell>> = mapIndexed { line, items ->
	items.mapIndexed { index, item -> FigureCoords(line, index) to item }
}.flatten()
