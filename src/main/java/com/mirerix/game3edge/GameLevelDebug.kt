/*
 * Debug game level that shows a debug HUD and a completion dialog, and can delete or verify the
 * current level. Both of those actions call the level callback on the IO dispatcher, then post a
 * switch to a loading level with the same level number back to the render thread.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.OrthographicCamera
import com.mirerix.game3edge.model.LevelModel
import com.mirerix.game3edge.ui.Hud
import com.mirerix.game3edge.ui.HudDebug
import com.mirerix.game3edge.ui.LevelCompleteDialog
import com.mirerix.game3edge.ui.UiController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GameLevelDebug(
    model: LevelModel,
    camera: OrthographicCamera,
    screenX: Float,
    screenY: Float,
    callback: Level.LevelCallback,
    uiController: UiController,
    platformCallback: PlatformCallback
) : GameLevel(
    model, camera, screenX,
    screenY, callback, platformCallback, uiController
) {

    override fun buildHud(): Hud {
        return HudDebug(this)
    }

    override fun onGameCompleted() {
        // sessionEnd runs before the dialog reads time, score and moves from telemetry.
        telemetry.sessionEnd()
        LevelCompleteDialog(
            model.levelNum, telemetry.time, telemetry.levelScore, telemetry.moves
        ).show(uiController, camera.viewportWidth, camera.viewportHeight)
    }

    override fun deleteLevel() {
        // Removal runs on the IO dispatcher, off the render thread.
        GlobalScope.launch(Dispatchers.IO) {
            callback.removeLevel(model.key)
            // postRunnable moves the level switch back to the libGDX render thread; it runs only
            // after removeLevel has returned.
            Gdx.app.postRunnable {
                callback.levelCompleted(LevelType.LoadingLevel(model.levelNum))
            }
        }
    }

    override fun verifyLevel() {
        // Same sequence as deleteLevel, with verifyLevel in place of removeLevel.
        GlobalScope.launch(Dispatchers.IO) {
            callback.verifyLevel(model.key)
            Gdx.app.postRunnable {
                callback.levelCompleted(LevelType.LoadingLevel(model.levelNum))
            }
        }
    }

}
