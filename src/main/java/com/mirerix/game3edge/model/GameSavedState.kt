/*
 * Whole-game snapshot: per-figure states plus move count and time; defaults are empty and zero.
 */
package com.mirerix.game3edge.model

data class GameSavedState(
    val figuresState: List<FigureSavedState> = listOf(),
    val moves: Int = 0,
    val time: Long = 0 )
