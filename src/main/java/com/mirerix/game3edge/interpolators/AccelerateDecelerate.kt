/*
 * Adapts Android's AccelerateDecelerateInterpolator to the game's Interpolator by passing each
 * input fraction straight to it.
 */
package com.mirerix.game3edge.interpolators

import android.view.animation.AccelerateDecelerateInterpolator
import com.mirerix.game3edge.animation.Interpolator

class AccelerateDecelerate : Interpolator {
    private val internal = AccelerateDecelerateInterpolator()

    override fun getInterpolation(input: Float): Float {
        return internal.getInterpolation(input)
    }
}
