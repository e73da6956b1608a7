/*
 * Game screen states: a level being loaded by number, or a loaded level model.
 */
package com.mirerix.game3edge

import com.mirerix.game3edge.model.LevelModel

sealed class LevelType {
    class LoadingLevel(val currentLevel: Int, val reloadCurrentLevel: Boolean = false) : LevelType()
    class GameLevel(val model: LevelModel) : LevelType()
}
