/*
 * Runs the libGDX game loop and switches between scenes. It builds a camera whose width is fixed
 * at 1080 units and whose height follows the screen's aspect ratio, starts on a loading scene, and
 * replaces the active Level whenever that level reports completion through the callback. Each
 * frame it clears the screen, updates the camera, hands the current level the elapsed milliseconds
 * and updates frame timing. Touch and typed-key input goes to whichever level is current, so level
 * must be assigned in create before events are dispatched.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.mirerix.game3edge.model.HudModel
import com.mirerix.game3edge.ui.UiController

private const val WIDTH = 1080f
private const val HEIGHT = 1920f

class Game3Edge(
    private val levels: LevelDataSource,
    private val platformCallback: PlatformCallback,
) : ApplicationAdapter(), InputProcessor, Level.LevelCallback {

    private lateinit var level: Level
    private lateinit var batch: SpriteBatch

    private val camera = OrthographicCamera()

    /**
     * Milliseconds between the two most recent render calls. It stays 0 until the second frame,
     * and because it is updated after level.render, each level sees the interval measured at the
     * end of the previous call.
     */
    private var deltaTime: Long = 0

    private var lastRender: Long = 0
    private var frames: Int = 0
    private var accumulatedTime: Long = 0
    private var fps: Float = 0f

    private var x: Long? = null

    private val uiController = UiController()

    override fun create() {
        Gdx.input.setInputProcessor(this)
        batch = SpriteBatch()
        // This is the screen's height-to-width ratio. On a 1080x2400 display it is about 2.22, so
        // the viewport becomes 1080 by about 2400 world units and the image is not stretched.
        val ratio = Gdx.graphics.height.toFloat() / Gdx.graphics.width.toFloat()
        camera.setToOrtho(false, WIDTH, ratio * WIDTH)
        // The loading scene gets this object as its callback, so its completion reaches
        // levelCompleted.
        level = LoadingScene(
            camera = camera,
            screenX = camera.viewportWidth,
            screenY = camera.viewportHeight,
            callback = this,
            platformCallback = platformCallback,
        ).apply {
            init()
        }
    }

    override fun render() {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT or if (Gdx.graphics.bufferFormat.coverageSampling) GL20.GL_COVERAGE_BUFFER_BIT_NV else 0)

        camera.update()
        batch.projectionMatrix = camera.combined

        level.render(deltaTime, batch)
        batch.scope {
        }

        // Frame timing and fps over roughly one-second windows
        if (lastRender != 0L) {
            val now = System.currentTimeMillis()
            deltaTime = now - lastRender
            lastRender = now
            frames++
            accumulatedTime += deltaTime
            // Once more than a second has accumulated, fps is the frame count divided by the
            // window in seconds. For example, 61 frames over 1010 ms gives about 60.4, and then
            // both counters restart.
            if (accumulatedTime > 1000) {
                fps = frames / (accumulatedTime / 1000f)
                frames = 0
                accumulatedTime = 0L
            }
        } else {
            // The first call only records a start time, so no interval is computed yet.
            lastRender = System.currentTimeMillis()
        }
    }

    override fun dispose() {
        level.destroy()
        batch.dispose()
    }

    override fun levelCompleted(nextLevel: LevelType) {
        // The old level is destroyed before its replacement is built, and init runs only after the
        // field is reassigned. From then on, render and input calls reach the new level.
        level.destroy()
        level = when (nextLevel) {
            is LevelType.GameLevel -> GameLevelProvider.buildGameLevel(
                isDebug = platformCallback.isVerificationMode,
                levelModel = nextLevel.model,
                camera = camera,
                callback = this@Game3Edge,
                platformCallback = platformCallback,
                uiController = uiController,
            )

            is LevelType.LoadingLevel -> {
                LoadingLevel(
                    currentLevel = nextLevel.currentLevel,
                    reloadCurrentLevel = nextLevel.reloadCurrentLevel,
                    camera = camera,
                    levelProvider = levels,
                    callback = this@Game3Edge,
                    platformCallback = platformCallback,
                    uiController = uiController,
                )
            }
        }
        level.init()
    }

    /**
     * Both suspend operations pass the key straight to the platform callback.
     */
    override suspend fun removeLevel(key: String) {
        platformCallback.removeLevel(key)
    }

    override suspend fun verifyLevel(key: String) {
        platformCallback.verifyLevel(key)
    }

    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        return level.touchDown(screenX, screenY, pointer, button)
    }

    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        return level.touchUp(screenX, screenY, pointer, button)
    }

    override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
        return level.touchDragged(screenX, screenY, pointer)
    }

    override fun keyTyped(character: Char): Boolean {
        return level.keyTyped(character)
    }

    /**
     * Mouse movement, raw key presses and scrolling are reported as unhandled by returning false.
     */
    override fun mouseMoved(screenX: Int, screenY: Int): Boolean = false
    override fun keyDown(keycode: Int): Boolean = false
    override fun keyUp(keycode: Int): Boolean = false
    override fun scrolled(amountX: Float, amountY: Float): Boolean = false

    override fun updateHud(hudData: HudModel) {
    }
}
