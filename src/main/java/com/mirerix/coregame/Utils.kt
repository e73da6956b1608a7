/*
 * Turns occupied cells into a state code by joining line|position|isUpside tokens in list order
 * and hashing the string, so cell order matters.
 */
package com.mirerix.coregame

object Utils {

    fun calcFigureStateCode(cells: List<BoardCell>) : Int {
        return cells.filter{it.isOccupied}
                .map { FigureCoordsExt(it.line, it.position, it.isUpside) }
                .run { calcFigureStateCodeByCoords(this) }
    }

    fun calcFigureStateCodeByCoords(occupied: List<FigureCoordsExt>) : Int {
        return occupied.joinToString("") { "{${it.line}|${it.position}|${it.isUpside}}" }.hashCode()
    }

}
