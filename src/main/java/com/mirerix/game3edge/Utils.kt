/*
 * Provides helpers for a libGDX game: placing grid cells in GL coordinates, formatting times and
 * prices, measuring text, mapping touches into camera space, and bracketing SpriteBatch drawing.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3

object Utils {
    fun cellPositionToGLPosition(lines: Int, line: Int, position: Int, halfX: Float, cellY: Float, isUpsideDown: Boolean
    ): Pair<Float, Float> {
        return if (!isUpsideDown)
            Pair(
                (lines - 1 - line) * halfX + position * halfX,
                (lines - 1 - line) * cellY
            )
        else
            Pair(
                line * halfX + position * halfX,
                (lines - 1 - line) * cellY
            )
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, and hours are not wrapped at 24.
     * Example: 3,723,000 ms gives "1:02:03".
     */
    fun formatTime(time: Long): String {
        val hours = (time / (1000 * 60 * 60))
        val minutes = (time % (1000 * 60 * 60)) / (1000 * 60)
        val seconds = ((time % (1000 * 60 * 60)) % (1000 * 60)) / 1000
        return String.format("%d:%02d:%02d", hours, minutes, seconds)
    }

    fun measureText(font: BitmapFont, text: String): Rectangle {
        val rectangle = Rectangle()
        val bounds = GlyphLayout(font, text)
        rectangle.set(0f, 0f, bounds.width, bounds.height)
        return rectangle
    }

    /**
     * With no Locale argument, String.format uses the default locale, so the decimal separator can
     * differ from a dot.
     */
    fun formatPrice(price: Float): String {
        return String.format("$%.2f", price)
    }
}

fun OrthographicCamera.cameraPoint(screenX: Int, screenY: Int): Vector2 {
    // Convert a touch to camera coordinates
    val point = Vector3(screenX.toFloat(), screenY.toFloat(), 0f)
    // unproject rewrites point in place, turning top-left-origin screen coordinates into world
    // coordinates with the camera's current matrices.
    unproject(point)
    return Vector2(point.x, point.y)
}

fun SpriteBatch.scope(block: SpriteBatch.() -> Unit) {
    // libGDX's begin throws if the batch is already drawing, so this must not be called inside
    // another begin/end pair.
    begin()
    block(this)
    end()
}
