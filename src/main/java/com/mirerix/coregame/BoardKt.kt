@file:JvmName("BoardKt")

package com.mirerix.coregame

/**
 * Pairs each cell with its row and index in its own grid, not board coordinates.
 */
fun List<List<BoardCell>>.flattenIndexed(): List<Pair<FigureCoords, BoardCell>> = mapIndexed { line, items ->
	items.mapIndexed { index, item -> FigureCoords(line, index) to item }
}.flatten()
