/*
 * Splits one animation into clips. Each clip runs from its start fraction until the next clip's
 * start, or until 1, and receives its own progress rescaled to 0..1.
 */
package com.mirerix.game3edge.animation

class SequenceAnimator : BaseAnimator() {

    private val clips = mutableListOf<Pair<Float, (Float) -> Unit>>()

    override fun onFrameUpdate(timeFraction: Float, updateBlock: (Float) -> Unit) {
        // Rescale the overall fraction to the progress of the clip currently playing
        val lastIndexOfAction = clips
            .indexOfLast { it.first <= timeFraction }
        // The raw fraction is used and the interpolator is bypassed. For clips at 0 and 0.25 with
        // a fraction of 0.5, the second clip gets 0.25/0.75 ≈ 0.33.
        val startTime = clips[lastIndexOfAction].first
        val clipDelta = clips.map { clip -> clip.first }
            .getOrElse(lastIndexOfAction + 1) { 1f } - startTime
        clips[lastIndexOfAction].second(1f / clipDelta * (timeFraction - startTime))
    }

    fun addClip(startAt: Float, block: (Float) -> Unit) {
        clips.add(startAt to block)
    }

    fun getSize(): Int {
        return clips.size
    }
}
