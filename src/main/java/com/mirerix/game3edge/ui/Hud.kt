/*
 * Builds the in-game heads-up display from fractional-gravity labels: score and level rows with
 * localized captions, a timer, menu and hint buttons, and a hint counter. Every child added
 * through addActor that is a Widget is also tracked in a list, and layout and touch events are
 * forwarded to that list in insertion order. show lays the group out for the screen size before
 * registering it with the UiController. update copies values from a HudModel into the value
 * labels, and button presses are reported through HudCallback.
 */
package com.mirerix.game3edge.ui

import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.mirerix.game3edge.ResourcesService
import com.mirerix.game3edge.Utils
import com.mirerix.game3edge.localization.LocalStrings
import com.mirerix.game3edge.localization.SID
import com.mirerix.game3edge.model.HudModel

open class Hud(
    protected var callback: HudCallback
) : Group(), Widget {

    private var uiController: UiController? = null
    /**
     * This must stay declared above the init block. init calls the overridden addActor, which
     * appends here, and property initializers run in declaration order, so a later declaration
     * would still be null at that point.
     */
    private val widgets = mutableListOf<Widget>()
    private val scoreValue: BaseLabel
    private val currentLevelValue: BaseLabel
    private val timerValue: BaseLabel
    private val hintCountLabel: BaseLabel

    init {
        scoreValue = BaseLabel(null, font)
        scoreValue.height = 80f
        scoreValue.width = 10f
        scoreValue.gravity.set(0.6f, 0.96f)
        scoreValue.gravityTypeY = BaseLabel.WidgetGravityType.Start
        scoreValue.gravityTypeX = BaseLabel.WidgetGravityType.Start
        scoreValue.textGravity = BaseLabel.TextGravity.Start
        scoreValue.text = "0"
        addActor(scoreValue)

        currentLevelValue = BaseLabel(null, font)
        currentLevelValue.height = 80f
        currentLevelValue.width = 10f
        currentLevelValue.gravity.set(0.6f, 0.99f)
        currentLevelValue.gravityTypeY = BaseLabel.WidgetGravityType.Start
        currentLevelValue.gravityTypeX = BaseLabel.WidgetGravityType.Start
        currentLevelValue.textGravity = BaseLabel.TextGravity.Start
        currentLevelValue.text = "0"
        addActor(currentLevelValue)

        timerValue = BaseLabel(null, font)
        timerValue.height = 80f
        timerValue.width = 150f
        timerValue.gravity.set(0.5f, 0.93f)
        timerValue.gravityTypeY = BaseLabel.WidgetGravityType.Start
        timerValue.gravityTypeX = BaseLabel.WidgetGravityType.Center
        timerValue.textGravity = BaseLabel.TextGravity.Center
        timerValue.text = "0:00:00"
        addActor(timerValue)

        val btnMenu = BaseLabel(ResourcesService.Textures.btnMenu, font)
        btnMenu.height = 150f
        btnMenu.width = 180f
        btnMenu.gravity.set(0.13f, 0.94f)
        btnMenu.onClick = { callback.showAbout() }
        addActor(btnMenu)

        val btnHint = BaseLabel(ResourcesService.Textures.btnHint, font)
        btnHint.height = 150f
        btnHint.width = 200f
        btnHint.gravity.set(0.87f, 0.94f)
        btnHint.onClick = { callback.showHint() }
        addActor(btnHint)

        // No text is assigned here, so the counter stays blank until the first update call.
        hintCountLabel = BaseLabel(null, smallFont)
        hintCountLabel.height = 10f
        hintCountLabel.width = 10f
        hintCountLabel.gravity.set(0.92f, 0.93f)
        hintCountLabel.gravityTypeY = BaseLabel.WidgetGravityType.Start
        hintCountLabel.gravityTypeX = BaseLabel.WidgetGravityType.Center
        addActor(hintCountLabel)

        // Captions and values are paired: captions are end-aligned at x 0.4 and values
        // start-aligned at x 0.6 on the same y, which is 0.96 for score and 0.99 for level.
        val scoreLabel = BaseLabel(null, font)
        scoreLabel.height = 80f
        scoreLabel.width = 10f
        scoreLabel.gravity.set(0.4f, 0.96f)
        scoreLabel.gravityTypeY = BaseLabel.WidgetGravityType.Start
        scoreLabel.gravityTypeX = BaseLabel.WidgetGravityType.End
        scoreLabel.textGravity = BaseLabel.TextGravity.End
        scoreLabel.text = LocalStrings.getString(SID.HUD_SCORE)
        addActor(scoreLabel)

        val levelLabel = BaseLabel(null, font)
        levelLabel.height = 80f
        levelLabel.width = 10f
        levelLabel.gravity.set(0.4f, 0.99f)
        levelLabel.gravityTypeY = BaseLabel.WidgetGravityType.Start
        levelLabel.gravityTypeX = BaseLabel.WidgetGravityType.End
        levelLabel.textGravity = BaseLabel.TextGravity.End
        levelLabel.text = LocalStrings.getString(SID.HUD_LEVEL)
        addActor(levelLabel)

    }

    /**
     * These are getters with no backing field, so the init blocks above and subclasses such as
     * HudDebug can read them without initialization-order problems.
     */
    protected val font: BitmapFont get() = ResourcesService.Fonts.hudFont

    private val smallFont: BitmapFont get() = ResourcesService.Fonts.tutorialFont

    override fun show(uiController: UiController, screenX: Float, screenY: Float) {
        layout(screenX, screenY)
        uiController.add(this)
        this.uiController = uiController
    }

    /**
     * any stops at the first widget that returns true. A touch is therefore consumed by the
     * earliest-added widget that handles it, and later widgets are not asked.
     */
    override fun touchDown(unprojectedPoint: Vector2) = widgets.any { it.touchDown(unprojectedPoint) }

    override fun touchUp(unprojectedPoint: Vector2) = widgets.any { it.touchUp(unprojectedPoint) }

    override fun keyTyped(character: Char) = false

    override fun layout(screenX: Float, screenY: Float) {
        // The group takes the full screen size, then each tracked widget lays itself out against
        // the same dimensions.
        setSize(screenX, screenY)
        widgets.forEach { it.layout(screenX, screenY) }
    }

    /**
     * Subclasses that add buttons in their own init blocks go through this override, so those
     * buttons also get touch and layout routing. Non-Widget actors stay group children but receive
     * no forwarded events from this class.
     */
    override fun addActor(actor: Actor?) {
        super.addActor(actor)
        if (actor is Widget) {
            widgets.add(actor)
        }
    }

    /**
     * The timer goes through Utils.formatTime. Score, level and hint count use plain toString, so
     * a count of 0 displays as "0".
     */
    fun update(hudData: HudModel) {
        timerValue.text = Utils.formatTime(hudData.timer)
        scoreValue.text = hudData.score.toString()
        currentLevelValue.text = hudData.level.toString()
        hintCountLabel.text = hudData.hintCount.toString()
    }

    /**
     * showAbout and showHint are wired to the menu and hint buttons here, while verifyLevel and
     * deleteLevel are invoked by HudDebug's buttons.
     */
    interface HudCallback {
        fun showAbout()
        fun showHint()
        fun verifyLevel()
        fun deleteLevel()
    }
}
