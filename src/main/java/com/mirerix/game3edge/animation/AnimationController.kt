/*
 * Drives frame-based animations. AnimationBuilder copies its settings onto a BaseAnimator,
 * registers the animator with its frame block and starts it. updateAnimations must then be called
 * once per frame: it advances every unfinished animator and drops the finished ones. Animations
 * only move when updateAnimations is called.
 */
package com.mirerix.game3edge.animation

class AnimationController {
    /**
     * Keyed by animator, so registering the same animator again replaces its frame block.
     */
    private val animations = mutableMapOf<BaseAnimator, (Float) -> Unit>()

    fun animate(): AnimationBuilder = AnimationBuilder()

    fun updateAnimations() {
        // filter iterates a copy, so an animation started from inside a frame block is added to
        // the map but not advanced until the next call.
        animations
            .filter { (anim, _) -> !anim.isFinished }
            .forEach { (anim, block) -> anim.animate(block) }

        // Removal runs over a filtered copy rather than the live map. An animator that finished
        // during the pass above is removed here.
        animations.filter { (anim, _) -> anim.isFinished }.keys.forEach {
            animations.remove(it)
        }
    }

    inner class AnimationBuilder {
        private var animator: BaseAnimator? = null
        private var duration = 1000L
        private var startDelay = 0L
        private var endDelay = 0L
        private var interpolator: Interpolator = DefaultInterpolator()
        private var onStarted: (() -> Unit)? = null
        private var onFinished: (() -> Unit)? = null

        fun withDuration(duration: Long): AnimationBuilder {
            return apply { this.duration = duration }
        }

        fun withInterpolator(interpolator: Interpolator): AnimationBuilder {
            return apply { this.interpolator = interpolator }
        }

        fun withStartListener(onStart: () -> Unit): AnimationBuilder {
            return apply { this.onStarted = onStart }
        }

        fun withFinishListener(onFinished: () -> Unit): AnimationBuilder {
            return apply { this.onFinished = onFinished }
        }

        fun withAnimator(animator: BaseAnimator): AnimationBuilder {
            return apply { this.animator = animator }
        }

        fun withStartDelay(delay: Long): AnimationBuilder {
            return apply { this.startDelay = delay }
        }

        fun withEndDelay(delay: Long): AnimationBuilder {
            return apply { this.endDelay = delay }
        }

        fun animate(block: (Float) -> Unit): BaseAnimator {
            // Without withAnimator a plain BaseAnimator is used. Either way, the builder's values
            // overwrite whatever the animator already held, including listeners that were left
            // null.
            val anim = animator ?: BaseAnimator()
            anim.duration = duration
            anim.interpolator = interpolator
            anim.onFinished = onFinished
            anim.onStarted = onStarted
            anim.startDelay = startDelay
            anim.endDelay = endDelay
            // Registered before start() so the animator is in the map by the time onStarted runs.
            animations[anim] = block
            anim.start()
            return anim
        }
    }
}
