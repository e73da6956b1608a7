/*
 * Base for modal dialogs. show lays the container out centered, registers it with a UiController
 * and enables drawing; dismiss unregisters it and calls the onDismissed hook. While shown, it
 * draws a translucent full-screen backdrop, then the optional background texture, then its
 * children. Touches inside the bounds go to child widgets, which are collected as they are added
 * through addActor; a touch outside dismisses by default. Both touch handlers return whether the
 * dialog was shown, so an open modal consumes the input.
 */
package com.mirerix.game3edge.ui

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.mirerix.game3edge.ResourcesService

abstract class BaseContainer: Group(), Widget {

    protected abstract fun getBackground(): Texture?

    protected abstract fun getScreenXFraction(): Float
    protected abstract fun getDialogAspectRatio(): Float

    protected var isShown: Boolean = false

    protected var uiController: UiController? = null
    private val modalBackground: Sprite = Sprite(ResourcesService.Textures.modalBackground).also {
        it.setAlpha(0.6f)
    }

    protected val widgets = mutableListOf<Widget>()

    override fun show(uiController: UiController, screenX: Float, screenY: Float) {
        isShown = true
        layout(screenX, screenY)
        uiController.add(this)
        // dismiss uses this stored controller, so dismissing before any show skips the remove
        // call.
        this.uiController = uiController
    }

    protected fun dismiss() {
        isShown = false
        uiController?.remove(this)
        onDismissed()
    }

    open fun onDismissed() {

    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        if (isShown) {
            modalBackground.draw(batch)
            // A null background skips the texture and draws only the backdrop and the children.
            getBackground()?.let { batch?.draw(it, x, y, width, height) }
            super.draw(batch, parentAlpha)
        }
    }

    override fun keyTyped(character: Char): Boolean = false

    override fun touchDown(unprojectedPoint: Vector2): Boolean {
        // Captured before a touch outside may dismiss the container
        val internallyHandled = isShown

        val rect = Rectangle(x, y, width, height)
        if (rect.contains(unprojectedPoint)) {
            widgets.forEach {
                it.touchDown(unprojectedPoint)
            }
        } else {
            onTouchOutside()
        }
        return internallyHandled
    }

    override fun touchUp(unprojectedPoint: Vector2): Boolean {
        val internallyHandled = isShown
        // Releases go to every widget regardless of position, so a press that slid outside still
        // gets its release.
        widgets.forEach {
            it.touchUp(unprojectedPoint)
        }
        return internallyHandled
    }

    override fun layout(screenX: Float, screenY: Float) {
        // For example, screen 1000x1600 with fraction 0.95 and ratio 0.6 gives a 950x570 dialog
        // placed at (25, 515).
        val dialogWidth = getScreenXFraction() * screenX
        setSize(dialogWidth, getDialogAspectRatio() * dialogWidth)

        setPosition(
            (screenX - width) / 2f,
            (screenY - height) / 2f
        )

        widgets.forEach {
            it.layout(screenX, screenY)
        }

        // The backdrop covers the whole screen from the origin, behind the dialog.
        modalBackground.also {
            it.setSize(screenX, screenY)
            it.setPosition(0f, 0f)
        }
    }

    open fun onTouchOutside() {
        dismiss()
    }

    override fun addActor(actor: Actor?) {
        super.addActor(actor)
        // Only Widget actors join this list; other actors are drawn but get no layout or touch
        // calls.
        if (actor is Widget) {
            widgets.add(actor)
        }
    }
}
