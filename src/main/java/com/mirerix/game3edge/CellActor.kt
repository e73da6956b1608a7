/*
 * An actor for one board cell, sized from its texture region times a scale and rotated around its
 * center. Its width and height double as layout steps. When drawn, it shows its own texture only
 * if the cell is non-empty, visible and unshadowed. Otherwise, when shadowIndex is set, it
 * repositions a shared variant sprite onto itself and draws that sprite, even while hidden.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.mirerix.coregame.BoardCell

class CellActor(
    var texture: TextureRegion,
    val cell: BoardCell,
    scale: Float = 1f
) : Actor() {

    var shadowIndex = -1

    init {
        // The size is the region size times scale; for example, a 64×56 region at scale 0.5 gives
        // 32×28.
        setBounds(x, y, texture.regionWidth * scale, texture.regionHeight * scale)
        setOrigin(width / 2f, height / 2f)
    }

    val stepX: Float
        get() = width

    val halfStepX: Float
        get() = width / 2

    val stepY: Float
        get() = height

    val halfStepY: Float
        get() = height / 2

    val center: Vector2
        get() {
            val res = Vector2()
            Rectangle(x, y, width, height).getCenter(res)
            return res
        }

    val globalCenter: Vector2
        get() {
            val res = Vector2()
            // Only the direct parent's position is added, so a parent is required and deeper
            // nesting is not accounted for.
            val rectX = x + parent.x
            val rectY = y + parent.y
            Rectangle(rectX, rectY, width, height).getCenter(res)
            return res
        }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        when {
            !cell.isEmpty && shadowIndex < 0 && isVisible -> {
                batch?.draw(this.texture, x, y, originX, originY, width, height, scaleX, scaleY, rotation)
            }
            // The sprite is shared, so its bounds and rotation are reset on every draw before use.
            // shadowIndex must be a valid index into triVariantSprite.
            shadowIndex >= 0 -> {
                ResourcesService.Textures.triVariantSprite[shadowIndex].apply {
                    setBounds(this@CellActor.x, this@CellActor.y, this@CellActor.width, this@CellActor.height)
                    setOriginCenter()
                    setRotation(this@CellActor.rotation)
                }.also {
                    batch?.also { batch ->
                        it.draw(batch)
                    }
                }
            }
        }
    }

    /**
     * Callers pass the parent's position as the offset, as hitTest does with the group's x and y.
     */
    fun contains(offsetX: Float, offsetY: Float, point: Vector2): Boolean {
        return Rectangle(offsetX + this.x, offsetY + this.y, width, height).contains(point.x, point.y)
    }

}
