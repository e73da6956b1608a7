/*
 * Flip flag, rotation direction and step count that turn a figure back to its original state.
 */
package com.mirerix.coregame

data class FigureTransformMap(
        var flip: Boolean,
        var rotateClockwise: Boolean,
        var rotationSteps: Int
)
