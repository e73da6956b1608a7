/*
 * A scene2d group that grows a rectangle around its children as they are added and exposes it as
 * bounds. It also keeps its rotation origin at the middle of that rectangle. Cells are the
 * children that are CellActors. hitTest picks the cell whose global center is nearest to a point,
 * then keeps it only if the point lies inside it. setPosCenter moves the group so the bounds size
 * is centered on a position.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group

/**
 * Contains cells group
 */
open class BaseGroup(val id: String = "") : Group() {

    /**
     * Running union of the child boxes in group coordinates, changed only by addActor.
     */
    private var innerX: Float = 0f
    private var innerY: Float = 0f
    private var innerWidth: Float = 0f
    private var innerHeight: Float = 0f

    val globalCenter: Vector2
        get() {
            val res = Vector2()
            bounds.getCenter(res)
            return res.add(x, y)
        }

    val bounds = Rectangle()

    val cells: List<CellActor>
        get() = children.mapNotNull { it as? CellActor }

    override fun addActor(actor: Actor?) {
        super.addActor(actor)
        if (actor != null) {
            // The first child seeds the union with its own box.
            if (children.size == 1) {
                children?.firstOrNull()?.also {
                    innerX = it.x
                    innerY = it.y
                    innerHeight = it.height
                    innerWidth = it.width
                }
            } else {
                // Example: the union spans x 0..10 and a child is added at x -4, so innerWidth
                // becomes 14 and innerX becomes -4.
                if (actor.x < innerX) {
                    innerWidth += innerX - actor.x
                    innerX = actor.x
                } else if (innerX + innerWidth < actor.x + actor.width) {
                    innerWidth += actor.x + actor.width - (innerX + innerWidth)
                }

                if (actor.y < innerY) {
                    innerHeight += innerY - actor.y
                    innerY = actor.y
                } else if (innerY + innerHeight < actor.y + actor.height) {
                    innerHeight += actor.y + actor.height - (innerY + innerHeight)
                }

            }
            bounds.set(innerX, innerY, innerWidth, innerHeight)
            // The origin uses only half the bounds size, not bounds.x or bounds.y.
            originX = bounds.width / 2f
            originY = bounds.height / 2f

        }
    }

    fun hitTest(point: Vector2): CellActor? {
        val res = cells.minByOrNull { it.globalCenter.dst(point) }
        // The nearest cell by center may still not contain the point, so its rectangle, offset by
        // the group position, is checked as well.
        return if (res?.contains(x, y, point) == true) res else null
    }

    fun setPosCenter(position: Vector2) {
        val y = bounds.height / 2
        val x = bounds.width / 2
        setPosition(position.x - x, position.y - y)
    }
}
