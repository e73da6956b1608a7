/*
 * Loads the next level's data on an IO coroutine, attaches the saved game state and hands the
 * result to the level callback. If the provider returns no level, it logs an event and shows a
 * coming-soon panel instead. Results go through Gdx.app.postRunnable, so the callback and the UI
 * code run on the render thread. Until then the screen draws the background and UI, and passes
 * touches to the UI controller.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import com.mirerix.game3edge.analytics.Events
import com.mirerix.game3edge.ui.NewLevelsComingSoon
import com.mirerix.game3edge.ui.UiController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoadingLevel(
    private val currentLevel: Int,
    private val reloadCurrentLevel: Boolean,
    private val camera: Camera,
    private val levelProvider: LevelDataSource,
    private val callback: Level.LevelCallback,
    private val platformCallback: PlatformCallback,
    private val uiController: UiController,
) : GameLevelBase() {

    override fun init() {
        // Runs in GlobalScope, and destroy does nothing, so nothing here cancels it. Example: with
        // currentLevel 5, a reload asks nextLevel(4) and a normal load asks nextLevel(5).
        GlobalScope.launch(Dispatchers.IO) {
            // Reloading asks for the level following the previous one, i.e. the current one again
            val levelData = levelProvider.nextLevel(if (reloadCurrentLevel) currentLevel - 1 else currentLevel)
            if (levelData == null) {
                Gdx.app.postRunnable { newLevelsAreComing() }
                return@launch
            }
            // loadState suspends, so the saved state is fetched here on the IO thread before the
            // handoff.
            levelData.gameState = platformCallback.loadState()
            Gdx.app.postRunnable { callback.levelCompleted(LevelType.GameLevel(levelData)) }
        }
    }

    private fun newLevelsAreComing() {
        platformCallback.logEvent(Events.LAST_LEVEL_COMPLETED)
        NewLevelsComingSoon().show(uiController, camera.viewportWidth, camera.viewportHeight)
    }

    /**
     * Returns whatever the UI controller reports for the press, with screen coordinates passed
     * through unconverted.
     */
    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int) =
        uiController.touchDown(camera, Vector2(screenX.toFloat(), screenY.toFloat()))

    /**
     * Returning true marks drags as handled without acting on them.
     */
    override fun touchDragged(screenX: Int, screenY: Int, pointer: Int) = true

    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int) =
        uiController.touchUp(camera, Vector2(screenX.toFloat(), screenY.toFloat()))

    override fun render(deltaMs: Long, spriteBatch: SpriteBatch) {
        super.render(deltaMs, spriteBatch)
        spriteBatch.scope {
            // Stretches the background over the whole viewport first, so the UI drawn next sits on
            // top.
            draw(ResourcesService.Textures.back, 0f, 0f, camera.viewportWidth, camera.viewportHeight)
            uiController.draw(this)
        }
    }

    override fun destroy() {}

    override fun keyTyped(character: Char) = true

}
