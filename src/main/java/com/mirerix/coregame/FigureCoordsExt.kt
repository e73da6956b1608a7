/*
 * Coordinates that also record the cell's isUpside flag, used for state codes.
 */
package com.mirerix.coregame

class FigureCoordsExt(
        line: Int,
        position: Int,
        val isUpside: Boolean
) : FigureCoords(line, position)
