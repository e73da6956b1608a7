/*
 * Immutable starting setup for one figure; every field has a default, so FigureInits() gives
 * zeros, no flip and no occupied cells.
 */
package com.mirerix.game3edge.model

import com.mirerix.coregame.FigureCoords

data class FigureInits(
    val lines: Int = 0,
    val figureStateCode: Int = 0,
    val figurePosition: FigureCoords = FigureCoords(),
    val rotate: Int = 0,
    val flip: Boolean = false,
    val occupied: List<FigureCoords> = emptyList()
)
