/*
 * One level's key, score range, board size, figure setups and empty cells.
 */
package com.mirerix.game3edge.model

import com.mirerix.coregame.FigureCoords

/**
 * levelNum and gameState are vars; gameState stays null until a GameSavedState is set.
 */
data class LevelModel(
        val key: String,
        val score: IntRange,
        val boardLines: Int,
        var levelNum: Int,
        // level parameters
        val figures: List<FigureInits>,
        val emptyCells: List<FigureCoords>,
        var gameState: GameSavedState? = null )
