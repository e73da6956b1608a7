/*
 * Pairs a figure cell with a board cell, a FigureCoords offset and a 2D distance vector.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.math.Vector2
import com.mirerix.coregame.FigureCoords

data class CollisionTestResult(
        val figureCell: CellActor, val boardCell: CellActor, val offset: FigureCoords, val dist2D: Vector2
)
