/*
 * Maps an animation's time fraction to the value handed to its frame block.
 */
package com.mirerix.game3edge.animation

interface Interpolator {

    fun getInterpolation(input: Float): Float
}
