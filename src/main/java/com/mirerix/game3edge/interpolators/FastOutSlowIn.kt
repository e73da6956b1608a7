/*
 * Adapts AndroidX FastOutSlowInInterpolator to the game's Interpolator by passing each input
 * fraction straight to it.
 */
package com.mirerix.game3edge.interpolators

import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.mirerix.game3edge.animation.Interpolator

class FastOutSlowIn : Interpolator {
    private val internal = FastOutSlowInInterpolator()

    override fun getInterpolation(input: Float): Float {
        return internal.getInterpolation(input)
    }
}
