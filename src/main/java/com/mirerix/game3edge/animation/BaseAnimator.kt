package com.mirerix.game3edge.animation

import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

/**
 * Time-based animation. Its progress fraction runs from 0 to 1 over duration ms, after startDelay.
 */
open class BaseAnimator {
    open var onFinished: (() -> Unit)? = null
    var onStarted: (() -> Unit)? = null
    var duration = 1000L

    var startDelay = 0L
    var endDelay = 0L
    var interpolator: Interpolator = DefaultInterpolator()

    var startTime = 0L

    /**
     * Callbacks fire only on a real change, so calling start on a running animator does not fire
     * onStarted again.
     */
    var isFinished: Boolean by Delegates.observable(true) { _, old, new ->
        if (old != new) {
            if (new) onFinished?.invoke()
            else onStarted?.invoke()
        }
    }

    fun start() {
        startTime = System.currentTimeMillis()
        isFinished = false
    }

    open fun animate(onUpdate: (Float) -> Unit) {
        if (!isFinished) {
            // Example: duration 1000, startDelay 100, endDelay 200. At 1200 ms elapsed the value
            // 1100 is clamped to 1000 and frame 1.0 repeats; from 1300 ms frame 1.0 is given once
            // more and onFrameEnd runs.
            var timePassed = max(0, System.currentTimeMillis() - startTime - startDelay)
            // During the end delay the animation holds its last frame
            timePassed =
                if (timePassed < duration + endDelay) min(duration, timePassed) else timePassed
            // A frame that skips past the end still delivers 1.0 before the animation ends
            if (timePassed > duration) {
                onFrameUpdate(1f, onUpdate)
                onFrameEnd()
            } else onFrameUpdate(timePassed.toFloat() / duration, onUpdate)
        }
    }

    open fun onFrameUpdate(timeFraction: Float, updateBlock: (Float) -> Unit) {
        updateBlock.invoke(interpolator.getInterpolation(timeFraction))
    }

    open fun onFrameEnd() {
        isFinished = true
    }

    open fun cancel() {
        isFinished = true
    }
}
