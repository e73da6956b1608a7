/*
 * Outlines a group's or a cell's extent in green, using a single shared ShapeRenderer under the
 * given projection matrix. Each call opens and closes its own shape batch, so it must not be made
 * while that renderer is already between begin and end. The line width is set to 1 both before and
 * after drawing.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector2

object DebugRenderer {
    private val render = ShapeRenderer()
    fun debugBounds(group: BaseGroup, matrix: Matrix4) {
        Gdx.gl.glLineWidth(1f)
        render.projectionMatrix = matrix
        render.begin(ShapeRenderer.ShapeType.Line)
        render.color = Color.GREEN
        val vec1 = Vector2(group.x, group.y)
        // The right and top edges add the bounds offset to its size. The outline therefore runs
        // from the group position to the far corner of the children's union.
        val vec2 = Vector2(group.x + group.bounds.width + group.bounds.x, group.y)
        val vec3 = Vector2(
                group.x + group.bounds.width + group.bounds.x,
                group.y + group.bounds.height + group.bounds.y
        )
        val vec4 = Vector2(group.x, group.y + group.bounds.height + group.bounds.y)
        render.line(vec1, vec2)
        render.line(vec2, vec3)
        render.line(vec3, vec4)
        render.line(vec4, vec1)
        render.end()
        Gdx.gl.glLineWidth(1f)
    }

    fun debugBounds(cell: CellActor, matrix: Matrix4) {
        Gdx.gl.glLineWidth(1f)
        render.projectionMatrix = matrix
        render.begin(ShapeRenderer.ShapeType.Line)
        render.color = Color.GREEN
        // The box has the cell's width and height, and its lower-left corner sits half a width
        // left of and below the global center on both axes.
        val vec1 = Vector2(cell.globalCenter.x - cell.halfStepX, cell.globalCenter.y - cell.halfStepX)
        val vec2 = Vector2(cell.globalCenter.x - cell.halfStepX + cell.width, cell.globalCenter.y - cell.halfStepX)
        val vec3 = Vector2(
                cell.globalCenter.x - cell.halfStepX + cell.width,
                cell.globalCenter.y - cell.halfStepX + cell.height
        )
        val vec4 = Vector2(cell.globalCenter.x - cell.halfStepX, cell.globalCenter.y - cell.halfStepX + cell.height)
        render.line(vec1, vec2)
        render.line(vec2, vec3)
        render.line(vec3, vec4)
        render.line(vec4, vec1)
        render.end()
        Gdx.gl.glLineWidth(1f)
    }
}
