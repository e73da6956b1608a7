/*
 * Holds one level's mutable fields. Gson fills them through the no-argument constructor, so fields
 * missing from the JSON keep these defaults.
 */
package com.mirerix.game3edge.dto

import com.mirerix.coregame.FigureCoords
import com.mirerix.game3edge.model.FigureInits

class LevelDto {
    var levelNum: Int = 0
    var boardLines: Int = 0
    var scoreMax: Int = 0
    var scoreMin: Int = 0
    var verified: Boolean = false
    var key: String = ""
    var figures: List<FigureInits> = emptyList()
    var emptyCells: List<FigureCoords> = emptyList()
}
