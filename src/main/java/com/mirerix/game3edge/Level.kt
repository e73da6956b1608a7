package com.mirerix.game3edge

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.mirerix.game3edge.model.HudModel

/**
 * One scene of the game: Game3Edge renders the current level and hands it the input.
 */
interface Level {
    fun init()
    /**
     * deltaMs is a Long count of milliseconds since the previous frame.
     */
    fun render(deltaMs: Long, spriteBatch: SpriteBatch)
    fun destroy()
    fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean
    fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean
    fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean
    fun keyTyped(character: Char): Boolean

    /**
     * GameLevelDebug verifies or removes its level through this callback and then calls
     * levelCompleted with a LoadingLevel to reload.
     */
    interface LevelCallback {
        fun levelCompleted(nextLevel: LevelType)
        suspend fun removeLevel(key: String)
        suspend fun verifyLevel(key: String)
        fun updateHud(hudData: HudModel)
    }
}
