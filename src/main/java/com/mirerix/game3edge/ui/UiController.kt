/*
 * Keeps widgets in the order they were added and routes input and drawing through them. Input goes
 * from the last-added widget to the first and stops at the first one that returns true. Drawing
 * runs in add order, so later widgets paint over earlier ones and also receive touches first.
 */
package com.mirerix.game3edge.ui

import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.Group

class UiController {
    private val widgets = mutableListOf<Widget>()

    fun add(widget: Widget) {
        widgets += widget
    }

    fun remove(widget: Widget) {
        // Removes only the first matching entry if a widget was added twice.
        widgets -= widget
    }

    // Topmost widgets get the event first; iterates over a reversed copy
    fun touchDown(camera: Camera, point: Vector2): Boolean {
        widgets.reversed().forEach {
            // Each widget gets a freshly unprojected point, so one widget changing its vector
            // cannot affect the next.
            if (it.touchDown(camera.unprojectedPoint(point))) {
                return true
            }
        }
        return false
    }

    fun keyTyped(character: Char): Boolean {
        widgets.reversed().forEach {
            if (it.keyTyped(character)) {
                return true
            }
        }
        return false
    }

    fun touchUp(camera: Camera, point: Vector2): Boolean {
        widgets.reversed().forEach {
            if (it.touchUp(camera.unprojectedPoint(point))) {
                return true
            }
        }
        return false
    }

    fun draw(batch: Batch) {
        // Only widgets that are also scene2d Groups are drawn, always at full parent alpha 1.
        widgets.forEach { (it as? Group)?.draw(batch, 1f) }
    }

    /**
     * Camera.unproject writes into the vector it is given, so a new Vector3 is built and the
     * caller's point is left unchanged. The z result is dropped.
     */
    private fun Camera.unprojectedPoint(point: Vector2): Vector2 = with(unproject(Vector3(point.x, point.y, 0f))) {
        Vector2(x, y)
    }
}
