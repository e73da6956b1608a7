/*
 * Shows a level-complete summary: a banner titled with the level number, three caption/value rows
 * for time, moves and score, an OK button and a salute image. The values are fixed at
 * construction, so new results need a new dialog. Pressing OK calls dismiss(), and the optional
 * callback registered with setOnDismissListener runs from onDismissed. Touches outside the dialog
 * are given an empty handler.
 */
package com.mirerix.game3edge.ui

import com.badlogic.gdx.graphics.Texture
import com.mirerix.game3edge.ResourcesService
import com.mirerix.game3edge.Utils
import com.mirerix.game3edge.localization.LocalStrings
import com.mirerix.game3edge.localization.SID

class LevelCompleteDialog(
    private val levelNum: Int,
    private val time: Long,
    private val score: Int,
    private val moves: Int
) : BaseContainer() {

    /**
     * This is null until setOnDismissListener is called. Only one callback is kept, and each call
     * replaces the previous one.
     */
    private var onDismiss: (() -> Unit)? = null

    init {
        val title = BaseLabel(ResourcesService.Textures.levelCompleteTitle, ResourcesService.Fonts.hudFont)
        title.height = 130f
        title.width = 650f
        title.gravity.set(0.5f, 0.78f)
        // levelNum is passed as a format argument to the localized title string.
        title.text = LocalStrings.getString(SID.LEVEL_COMPLETE_TITLE, levelNum)
        addActor(title)

        val timeLabel = BaseLabel(null, ResourcesService.Fonts.hudFont)
        timeLabel.height = 50f
        timeLabel.width = 100f
        // Rows step down by 0.08 (0.55, 0.47, 0.39). Captions are end-aligned at x 0.4 and the
        // matching values start-aligned at x 0.6, leaving a gap between them.
        timeLabel.gravity.set(0.4f, 0.55f)
        timeLabel.text = LocalStrings.getString(SID.LEVEL_COMPLETE_TIME)
        timeLabel.textGravity = BaseLabel.TextGravity.End
        addActor(timeLabel)

        val movesLabel = BaseLabel(null, ResourcesService.Fonts.hudFont)
        movesLabel.height = 50f
        movesLabel.width = 100f
        movesLabel.gravity.set(0.4f, 0.47f)
        movesLabel.text = LocalStrings.getString(SID.LEVEL_COMPLETE_MOVES)
        movesLabel.textGravity = BaseLabel.TextGravity.End
        addActor(movesLabel)

        val scoreLabel = BaseLabel(null, ResourcesService.Fonts.hudFont)
        scoreLabel.height = 50f
        scoreLabel.width = 100f
        scoreLabel.gravity.set(0.4f, 0.39f)
        scoreLabel.text = LocalStrings.getString(SID.LEVEL_COMPLETE_SCORE)
        scoreLabel.textGravity = BaseLabel.TextGravity.End
        addActor(scoreLabel)

        val timeValue = BaseLabel(null, ResourcesService.Fonts.hudFont)
        timeValue.height = 50f
        timeValue.width = 100f
        timeValue.gravity.set(0.6f, 0.55f)
        // time is a Long passed to Utils.formatTime, the same formatter the HUD timer uses, so
        // both show durations in the same form.
        timeValue.text = Utils.formatTime(time)
        timeValue.textGravity = BaseLabel.TextGravity.Start
        addActor(timeValue)

        val movesValue = BaseLabel(null, ResourcesService.Fonts.hudFont)
        movesValue.height = 50f
        movesValue.width = 100f
        movesValue.gravity.set(0.6f, 0.47f)
        movesValue.text = "$moves"
        movesValue.textGravity = BaseLabel.TextGravity.Start
        addActor(movesValue)

        val scoreValue = BaseLabel(null, ResourcesService.Fonts.hudFont)
        scoreValue.height = 50f
        scoreValue.width = 100f
        scoreValue.gravity.set(0.6f, 0.39f)
        scoreValue.text = "$score"
        scoreValue.textGravity = BaseLabel.TextGravity.Start
        addActor(scoreValue)

        val okButton = BaseLabel(ResourcesService.Textures.tutorialBtn, ResourcesService.Fonts.tutorialFont)
        // This is the way out that this class provides, since onTouchOutside is overridden to do
        // nothing.
        okButton.onClick = { dismiss() }
        okButton.height = 130f
        okButton.width = 300f
        okButton.gravity.set(0.5f, 0.22f)
        okButton.text = LocalStrings.getString(SID.LEVEL_COMPLETE_OK)
        addActor(okButton)

        val salute = BaseLabel(ResourcesService.Textures.levelCompleteSalute, ResourcesService.Fonts.hudFont)
        salute.height = 636f
        salute.width = 1080f
        salute.gravityTypeX = BaseLabel.WidgetGravityType.Center
        salute.gravityTypeY = BaseLabel.WidgetGravityType.End
        salute.gravity.set(0.5f, 0.65f)
        addActor(salute)
    }

    override fun getBackground(): Texture = ResourcesService.Textures.levelCompleteBack

    override fun onDismissed() {
        // With the safe call, dismissal runs no extra code if no listener was registered.
        onDismiss?.invoke()
    }

    /**
     * The empty body replaces whatever the base container does on an outside touch, so such a
     * touch triggers nothing from this class.
     */
    override fun onTouchOutside() {
    }

    override fun getScreenXFraction() = 1.0f

    override fun getDialogAspectRatio() = 0.8f

    fun setOnDismissListener(block: () -> Unit) {
        this.onDismiss = block
    }

}
