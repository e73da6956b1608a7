/*
 * Builds five FigureGL views from one geometry and texture, all sharing the same index: a main
 * figure, a thumb, and three spots.
 */
package com.mirerix.game3edge.model

import com.badlogic.gdx.graphics.Texture
import com.mirerix.coregame.Figure
import com.mirerix.game3edge.FigureGL

class FigureViews(
    val index: Int,
    texture: Texture,
    geometry: Figure,
    figureScale: Float,
    thumbScale: Float)
{
    val mainFigure = FigureGL(index, "", geometry, texture, figureScale)

    val thumb = FigureGL(index, "", geometry, texture, thumbScale)

    /**
     * All three spots use the fixed SPOT_SCALE, whatever figureScale and thumbScale are passed in.
     */
    val rightSpot = FigureGL(index, "", geometry, texture, SPOT_SCALE)
    val leftSpot = FigureGL(index, "", geometry, texture, SPOT_SCALE)
    val topSpot = FigureGL(index, "", geometry, texture, SPOT_SCALE)


    companion object {
        private const val SPOT_SCALE = 0.15f
    }
}
