/*
 * Steps through the pages of a TutorialModel, showing each page's text and image, and closes
 * itself after the last page. The button calls nextPage, which advances currentPage. It then
 * updates the caption and the button label, or dismisses once the index passes the end. The
 * onDismiss callback runs after the base dismissal logic.
 */
package com.mirerix.game3edge.ui

import com.badlogic.gdx.graphics.Texture
import com.mirerix.game3edge.ResourcesService
import com.mirerix.game3edge.localization.LocalStrings
import com.mirerix.game3edge.localization.SID

class TutorialDialog(private val onDismiss: () -> Unit) : BaseContainer() {
    private val tutorialModel = TutorialModel()
    /**
     * Starts at -1 so the nextPage call at the end of init lands on page 0.
     */
    private var currentPage = -1
    private val text: BaseLabel
    private val okBtn: BaseLabel

    init {
        text = BaseLabel(null, ResourcesService.Fonts.tutorialFont).apply {
            height = 200f
            width = 600f
            gravity.set(0.5f, 0.188f)
            gravityTypeY = BaseLabel.WidgetGravityType.End
            textGravity = BaseLabel.TextGravity.Center
        }
        addActor(text)
        okBtn = BaseLabel(ResourcesService.Textures.tutorialBtn, ResourcesService.Fonts.tutorialFont).apply {
            height = 100f
            width = 200f
            gravity.set(0.5f, 0.12f)
            gravityTypeY = BaseLabel.WidgetGravityType.End
            onClick = {
                nextPage()
            }
        }
        addActor(okBtn)
        nextPage()
    }

    /**
     * After the last page currentPage runs one past the end, so getOrElse keeps the last page's
     * image instead of failing.
     */
    override fun getBackground(): Texture = tutorialModel.getOrElse(currentPage) { tutorialModel.last() }.texture

    override fun getDialogAspectRatio() = 1.14f

    override fun getScreenXFraction() = 1f

    private fun nextPage() {
        // With three entries, clicks move currentPage to 1, 2 and then 3. At 3 the index is out of
        // range, so the dialog is dismissed.
        if ((++currentPage).let {
            if (it in tutorialModel.indices) it else null
        } != null) {
            tutorialModel.getOrNull(currentPage)?.let { text.text = it.text }
            okBtn.text = LocalStrings.getString(
                    if (currentPage == tutorialModel.indices.last) {
                        SID.TUTORIAL_CLOSE_BTN
                    } else {
                        SID.TUTORIAL_NEXT_BTN
                    })
        } else {
            dismiss()
        }
    }

    override fun onDismissed() {
        // The base dismissal runs first, then the caller's callback is invoked.
        super.onDismissed()
        onDismiss()
    }
}
