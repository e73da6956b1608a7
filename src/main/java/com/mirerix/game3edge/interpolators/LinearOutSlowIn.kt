/*
 * Adapts AndroidX LinearOutSlowInInterpolator to the game's Interpolator by passing each input
 * fraction straight to it.
 */
package com.mirerix.game3edge.interpolators

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.mirerix.game3edge.animation.Interpolator

class LinearOutSlowIn : Interpolator {
    private val internal = LinearOutSlowInInterpolator()

    override fun getInterpolation(input: Float): Float {
        return internal.getInterpolation(input)
    }
}
