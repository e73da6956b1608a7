/*
 * Lists three named easing curves as plain constants with no behaviour of their own.
 */
package com.mirerix.game3edge.animation

enum class InterpolatorType {
    ACCELERATE_DECELERATE,
    FAST_OUT_SLOW_IN,
    LINEAR_OUT_SLOW_IN
}
