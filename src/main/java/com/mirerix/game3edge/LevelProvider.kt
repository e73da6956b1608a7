/*
 * Adapts LevelService to LevelDataSource by passing each nextLevel call straight to the service.
 */
package com.mirerix.game3edge

import com.mirerix.game3edge.model.LevelModel

class LevelProvider(private val service: LevelService)
    : LevelDataSource {
    override suspend fun nextLevel(currentLevel: Int): LevelModel? =
        service.nextLevel(currentLevel)
}
