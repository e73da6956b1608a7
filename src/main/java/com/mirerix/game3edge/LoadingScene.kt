/*
 * Shows a loading screen while game data loads in the background, then hands control to the start
 * level. Two sprites swing around the screen center during the load. init runs preload first,
 * which loads fonts, first textures and sounds and places the sprites. It then starts the endless
 * animations and launches the IO coroutine in load. render draws the sprites only once the ready
 * flag is set. The background job reports back through the level callback on the render thread.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import com.mirerix.game3edge.animation.InterpolatorType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class LoadingScene(
    val camera: OrthographicCamera,
    val screenX: Float,
    val screenY: Float,
    val callback: Level.LevelCallback,
    val platformCallback: PlatformCallback
) :
    GameLevelBase() {

    /**
     * Set only after preload has assigned the lateinit sprites, so render never touches them
     * uninitialised.
     */
    private var isLoadingScreenResourcesReady: Boolean = false
    lateinit var loading1: Sprite
    lateinit var loading2: Sprite

    override fun init() {
        preload()
        initLoadingScreen()
        load()
    }

    private fun preload() {
        ResourcesService.loadFonts()
        ResourcesService.loadFirstTextures()
        ResourcesService.loadSfx()
        // Origin (0,0) gives a direction of (w/2, h/2), so a distance of 0.9 moves the sprite by
        // (0.45w, 0.45h) and sets the origin to (-0.45w, -0.45h), which keeps the pivot at the
        // screen center.
        loading1 = Sprite(ResourcesService.Textures.loading1)
            .also { sprite -> sprite.setPosition(screenX / 2, screenY / 2) }
            .also { sprite -> sprite.setScale(0.2f) }
            .also { sprite -> sprite.setOrigin(0.0f, 0.0f) }
            .also { sprite -> sprite.translateAlongOriginDirection(0.9f) }
        // Origin (w,0) gives a direction of (-w/2, h/2), so a distance of 1.8 moves the sprite by
        // (-0.9w, 0.9h) and sets the origin to (1.9w, -0.9h). The pivot's x is sx/2 - w - 0.9w +
        // 1.9w = sx/2, so both sprites turn about the same center.
        loading2 = Sprite(ResourcesService.Textures.loading2)
            .also { sprite -> sprite.setPosition(screenX / 2 - sprite.width, screenY / 2) }
            .also { sprite -> sprite.setScale(0.4f) }
            .also { sprite -> sprite.setOrigin(sprite.width, 0.0f) }
            .also { sprite -> sprite.translateAlongOriginDirection(1.8f) }
    }

    private fun load() {
        GlobalScope.launch(Dispatchers.IO) {
            platformCallback.billingService.cacheProducts()
            // The stored hint count is read first, so hints granted below are not overwritten by it
            platformCallback.loadHint()
            // All loading tasks run in parallel; the start level is read once they have all finished
            coroutineScope {
                // Children inherit Dispatchers.IO. If any child throws, coroutineScope cancels the
                // rest and rethrows, so the transition below is skipped.
                launch { ResourcesService.loadTextures() }
                launch { platformCallback.loadLevels() }
                launch { platformCallback.loadScore() }
                launch { platformCallback.sessionCountInc() }
                launch {
                    platformCallback.billingService.processPendingPurchases { hints ->
                        platformCallback.addHints(hints) { hintsAdded(it) }
                    }
                }
                launch { grantInitialReward() }
                launch { platformCallback.setupAnalytics() }
            }
            val startLevel = platformCallback.loadLastInitLevel()
            // The coroutine runs off the render thread, so the level switch is posted back to the
            // libGDX app thread.
            Gdx.app.postRunnable { callback.levelCompleted(LevelType.LoadingLevel(startLevel, true)) }
        }
    }

    private suspend fun grantInitialReward() {
        if (!platformCallback.isInitialRewardGranted()) {
            // The flag is stored before the hints are added, so a second load does not grant
            // INITIAL_HINT again.
            platformCallback.setInitialReward()
            platformCallback.addHints(INITIAL_HINT) { hintsAdded(it) }
        }
    }

    // Rotates the sprite by a full turn, then repeats in the opposite direction
    private fun animateLoadingComponent(loading: Sprite, clockwise: Boolean, initRotationPhase: Int) {
        // A clockwise run goes from phase to phase+360, which looks the same as its start, so
        // reversing on finish causes no visible jump. The finish listener restarts the animation
        // each time, so it never ends.
        animationController.animate()
            .withInterpolator(
                platformCallback.getInterpolator(
                    InterpolatorType.FAST_OUT_SLOW_IN
                )
            )
            .withDuration(2500)
            .withFinishListener { animateLoadingComponent(loading, !clockwise, initRotationPhase) }
            .animate { progress -> loading.rotation = initRotationPhase + (if (clockwise) 1.0f else -1.0f) * 360.0f * progress }
            .start()
    }

    private fun initLoadingScreen() {
        isLoadingScreenResourcesReady = true
        animateLoadingComponent(loading1, true, 35)
        animateLoadingComponent(loading2, false, -35)
    }

    override fun render(deltaMs: Long, spriteBatch: SpriteBatch) {
        super.render(deltaMs, spriteBatch)
        if (isLoadingScreenResourcesReady) {
            spriteBatch.scope {
                loading1.draw(this)
                loading2.draw(this)
            }
        }
    }

    /**
     * Uses unscaled width and height, measured from the sprite's own corner, the same frame as
     * originX and originY.
     */
    private fun Sprite.globalCenter(): Vector2 = Vector2().add(this.width / 2, this.height / 2)
    private fun Sprite.globalOrigin(): Vector2 = Vector2().add(this.originX, this.originY)
    private fun Sprite.directionsVector(): Vector2 = globalCenter().sub(globalOrigin())

    // Moves the sprite along the origin-to-center direction while keeping its pivot point in place
    private fun Sprite.translateAlongOriginDirection(distance: Float) {
        val directionsVector = directionsVector()
        translate(directionsVector.x * distance, directionsVector.y * distance)
        setOrigin(originX - directionsVector.x * distance, originY - directionsVector.y * distance)
    }


    /**
     * Returning true marks each input event as handled, so input is consumed while loading.
     */
    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int) = true
    override fun touchDragged(screenX: Int, screenY: Int, pointer: Int) = true
    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int) = true
    override fun keyTyped(character: Char) = true
    override fun destroy() {
    }

    companion object {
        private const val INITIAL_HINT = 3
    }
}
