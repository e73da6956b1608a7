package com.mirerix.game3edge.ui

import com.badlogic.gdx.math.Vector2

/**
 * Handlers return true to consume an event, and UiController then stops dispatching it.
 */
interface Widget {
    fun show(uiController: UiController, screenX: Float, screenY: Float)
    /**
     * Points arrive already converted from screen to camera coordinates.
     */
    fun touchDown(unprojectedPoint: Vector2): Boolean
    fun keyTyped(character: Char): Boolean
    fun touchUp(unprojectedPoint: Vector2): Boolean
    fun layout(screenX: Float, screenY: Float)
}
