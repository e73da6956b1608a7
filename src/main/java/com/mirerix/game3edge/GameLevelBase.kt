/*
 * Base for levels in which each render advances the shared animations. A helper launches suspend
 * blocks as coroutines, and a hint sound plays when hints are added.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.mirerix.game3edge.animation.AnimationController
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class GameLevelBase : Level {
    internal val animationController: AnimationController = AnimationController()

    override fun render(deltaMs: Long, spriteBatch: SpriteBatch) {
        animationController.updateAnimations()
    }

    internal fun scope(block: suspend () -> Unit) {
        // GlobalScope keeps the coroutine unbound to the level, so leaving the level does not
        // cancel it.
        GlobalScope.launch {
            block.invoke()
        }
    }

    private fun newHintFx() {
        ResourcesService.Sfx.hint.play()
    }

    internal fun hintsAdded(count: Int) {
        // A zero or negative count plays nothing.
        if (count > 0) newHintFx()
    }
}
