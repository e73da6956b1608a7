/*
 * Identity curve clamped to [0, 1]. For example, 0.4 stays 0.4, 1.5 becomes 1, -0.2 becomes 0, and
 * NaN falls through to 0.
 */
package com.mirerix.game3edge.animation

class DefaultInterpolator : Interpolator {

    override fun getInterpolation(input: Float): Float {
        return when {
            input >= 0 && input <= 1 -> input
            input > 1 -> 1f
            input < 0 -> 0f
            else -> 0f
        }
    }
}
