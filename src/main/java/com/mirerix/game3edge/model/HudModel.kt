/*
 * Mutable level, timer, score and hint count, changed in place.
 */
package com.mirerix.game3edge.model

data class HudModel(
    var level: Int,
    var timer: Long,
    var score: Long,
    var hintCount: Int
)
