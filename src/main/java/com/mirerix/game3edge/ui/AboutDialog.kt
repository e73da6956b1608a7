/*
 * Builds a modal about dialog with a header and two buttons, exit and help, that report clicks to
 * a listener set by the caller. BaseContainer lays the dialog out, draws it and routes touches to
 * it, so this class only supplies the background texture, the size ratios and the child labels.
 */
package com.mirerix.game3edge.ui

import com.badlogic.gdx.graphics.Texture
import com.mirerix.game3edge.ResourcesService
import com.mirerix.game3edge.localization.LocalStrings
import com.mirerix.game3edge.localization.SID

class AboutDialog : BaseContainer() {

    private var aboutListener: AboutListener? = null

    init {
        val rulesHeader = BaseLabel(null, ResourcesService.Fonts.hudFont).also {
            it.height = 50f
            it.width = 100f
            // Centered horizontally and pinned near the top of the dialog by its Start vertical
            // alignment.
            it.gravity.set(0.5f, 0.9f)
            it.gravityTypeX = BaseLabel.WidgetGravityType.Center
            it.gravityTypeY = BaseLabel.WidgetGravityType.Start
            it.textGravity = BaseLabel.TextGravity.Center
            it.text = LocalStrings.getString(SID.ABOUT_MENU)
        }
        addActor(rulesHeader)
        BaseLabel(ResourcesService.Textures.btnMenuExit, ResourcesService.Fonts.hudFont).also {
            it.height = 251f
            it.width = 229f
            // The exit button ends just left of center and the help button starts just right of
            // it, so the pair sits side by side around the middle.
            it.gravity.set(0.48f, 0.5f)
            it.gravityTypeX = BaseLabel.WidgetGravityType.End
            it.textPivot = 0.15f
            it.text = LocalStrings.getString(SID.ABOUT_EXIT)
            // Until setListener is called, the listener is null and clicks do nothing.
            it.onClick = {
                aboutListener?.exit()
            }
        }.let { addActor(it) }
        BaseLabel(ResourcesService.Textures.btnMenuHelp, ResourcesService.Fonts.hudFont).also {
            it.height = 251f
            it.width = 229f
            it.gravity.set(0.52f, 0.5f)
            it.gravityTypeX = BaseLabel.WidgetGravityType.Start
            it.textPivot = 0.85f
            it.text = LocalStrings.getString(SID.ABOUT_HELP)
            // The dialog dismisses itself before the tutorial is requested, so it is already
            // removed from the controller when the tutorial opens.
            it.onClick = {
                dismiss()
                aboutListener?.showTutorial()
            }
        }.let { addActor(it) }
    }

    override fun getBackground(): Texture = ResourcesService.Textures.dialogBack
    override fun getScreenXFraction(): Float = 0.95f
    /**
     * For example, a 1000-wide screen gives a dialog 950 wide and 570 tall.
     */
    override fun getDialogAspectRatio(): Float = 0.6f

    fun setListener(listener: AboutListener) {
        aboutListener = listener
    }

    interface AboutListener {
        fun exit()
        fun showTutorial()
    }
}
