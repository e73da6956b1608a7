package com.mirerix.game3edge

import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3

fun OrthographicCamera.cameraPoint(screenX: Int, screenY: Int): Vector2 {
    // Convert a touch to camera coordinates
    val point = Vector3(screenX.toFloat(), screenY.toFloat(), 0f)
    // The screen y-down touch becomes the camera's world coordinates in place.
    unproject(point)
    return Vector2(point.x, point.y)
}

/**
 * end() is not reached if block throws, so the batch is left begun.
 */
fun SpriteBatch.scope(block: SpriteBatch.() -> Unit) {
    begin()
    block(this)
    end()
}
