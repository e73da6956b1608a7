/*
 * Picks the debug or regular game level from one flag, passing the camera's viewport width and
 * height as the screen size.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.graphics.OrthographicCamera
import com.mirerix.game3edge.model.LevelModel
import com.mirerix.game3edge.ui.UiController

object GameLevelProvider {

    fun buildGameLevel(
        isDebug: Boolean,
        levelModel: LevelModel,
        camera: OrthographicCamera,
        callback: Level.LevelCallback,
        platformCallback: PlatformCallback,
        uiController: UiController
    ): GameLevel {
        return if (isDebug) {
            // GameLevelDebug takes uiController before platformCallback, the reverse of GameLevel,
            // and swaps them back when calling its superclass.
            GameLevelDebug(
                levelModel, camera, camera.viewportWidth, camera.viewportHeight,
                callback, uiController, platformCallback
            )
        } else {
            GameLevel(
                levelModel, camera, camera.viewportWidth, camera.viewportHeight,
                callback, platformCallback, uiController
            )
        }
    }
}
