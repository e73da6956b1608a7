/*
 * Loops: reaching the end restarts the clock instead of finishing, so it stops only through
 * cancel().
 */
package com.mirerix.game3edge.animation

class SpotAnimator : BaseAnimator() {
    override fun onFrameEnd() {
        start()
    }
}
