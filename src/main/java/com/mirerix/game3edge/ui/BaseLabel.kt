/*
 * Draws an optional background texture stretched over its bounds, with one line of text on top,
 * and places itself inside its parent using a fractional anchor plus per-axis alignment. layout
 * computes both the actor position and the cached text position. draw only reads that cached
 * position, so layout has to run again after text, size or gravity changes. touchDown records
 * whether a press landed inside the label, and touchUp uses that record to fire onClick and then
 * clears it.
 */
package com.mirerix.game3edge.ui

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import kotlin.properties.Delegates

class BaseLabel(
    var background: Texture?,
    var font: BitmapFont,
) : Actor(), Widget {
    var onClick: (() -> Unit)? = null
    /**
     * Set by touchDown and cleared by every touchUp; it is the only thing that decides whether
     * onClick fires.
     */
    private var touchDown = false

    var text: String = ""
    val gravity: Vector2 by Delegates.observable(Vector2(0.5f, 0.5f)) { _, _, newValue ->
        layout(newValue)
    }

    var gravityTypeX: WidgetGravityType = WidgetGravityType.Center
    var gravityTypeY: WidgetGravityType = WidgetGravityType.Center
    var textGravity: TextGravity = TextGravity.Center
    /**
     * Share of the text width that sits left of the label's centre under Center text gravity: 0.5
     * centres the text, 0 starts it at the centre.
     */
    var textPivot: Float = 0.5f
    private val textPos: Vector2 = Vector2(0f, 0f)

    override fun layout(screenX: Float, screenY: Float) {
        layout(gravity)
    }

    internal fun layout(gravity: Vector2) {
        val parent = parent ?: return
        // Anchor clamped to 0..1, so a gravity.y of -0.17 lands on the parent's bottom edge.
        val gravity = Vector2(gravity.x.coerceIn(0f, 1f), gravity.y.coerceIn(0f, 1f))
        val gravityPos = Vector2(parent.width * gravity.x, parent.height * gravity.y)

        // Example: parent width 1000, gravity.x 0.5, width 800 and Center give x = 500 - 400 =
        // 100.
        val x = when (gravityTypeX) {
            WidgetGravityType.Start -> gravityPos.x
            WidgetGravityType.Center -> gravityPos.x - width / 2
            WidgetGravityType.End -> gravityPos.x - width
        }

        val y = when (gravityTypeY) {
            // Y grows upward, so Start puts the label's top edge on the anchor.
            WidgetGravityType.Start -> gravityPos.y - height
            WidgetGravityType.Center -> gravityPos.y - height / 2
            WidgetGravityType.End -> gravityPos.y
        }

        setPosition(x, y)

        // Text is measured here, so a later text change is not measured until layout runs again.
        val textLayout = GlyphLayout(font, text)
        when (textGravity) {
            // Adding half the text height to the vertical centre centres the glyphs, because
            // BitmapFont draws downward from the given y.
            TextGravity.Start -> textPos.set(x, y + height / 2 + textLayout.height / 2)
            TextGravity.Center -> textPos.set(
                x + width / 2 - textLayout.width * textPivot,
                y + height / 2 + textLayout.height / 2,
            )
            TextGravity.End -> textPos.set(x + (width - textLayout.width), y + height / 2 + textLayout.height / 2)
        }
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        batch ?: return
        background?.let { batch.draw(it, x, y, width, height) }
        font.draw(batch, text, textPos.x, textPos.y)
    }

    override fun show(uiController: UiController, screenX: Float, screenY: Float) {
    }

    override fun touchDown(unprojectedPoint: Vector2): Boolean {
        val parent = parent ?: return false
        // Hit box is in the parent's space: the local position is offset by the parent's origin.
        val rect = Rectangle(parent.x + x, parent.y + y, width, height)
        return rect.contains(unprojectedPoint).also { touchDown = it }
    }

    override fun touchUp(unprojectedPoint: Vector2): Boolean {
        // Offset by the parent's position, as in touchDown
        val rect = Rectangle((parent?.x ?: 0f) + x, (parent?.y ?: 0f) + y, width, height)
        val contains = rect.contains(unprojectedPoint)
        // The click fires for any release that follows a press on this label
        if (touchDown) {
            onClick?.invoke()
        }
        touchDown = false
        return contains
    }

    override fun keyTyped(character: Char): Boolean {
        return false
    }

    enum class WidgetGravityType {
        Start,
        Center,
        End
    }

    enum class TextGravity {
        Start,
        End,
        Center,
    }
}
