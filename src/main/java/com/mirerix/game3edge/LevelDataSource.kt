/*
 * Declares how to find the level that follows a given level number.
 */
package com.mirerix.game3edge

import com.mirerix.game3edge.model.LevelModel

interface LevelDataSource {
    suspend fun nextLevel(currentLevel: Int) : LevelModel?
}
