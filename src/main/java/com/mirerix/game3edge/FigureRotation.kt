/*
 * Sets the figure's rotation from t, so clockwise at t=0.5 gives -30 degrees.
 */
package com.mirerix.game3edge

class FigureRotation(private val figure: FigureGL, private val clockwise: Boolean) :
    (Float) -> Unit {

    override fun invoke(t: Float) {
        figure.rotation = if (clockwise) -60f * t else 60f * t
    }

}
