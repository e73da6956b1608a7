/*
 * Yes/no prompt offering a hint. The "no" button only dismisses the dialog, while "apply"
 * dismisses it and then calls onCtaClicked.
 */
package com.mirerix.game3edge.ui

import com.badlogic.gdx.graphics.Texture
import com.mirerix.game3edge.ResourcesService
import com.mirerix.game3edge.localization.LocalStrings
import com.mirerix.game3edge.localization.SID

class HintCtaDialog(private val onCtaClicked: () -> Unit) : BaseContainer() {
    init {
        val messageLabel = BaseLabel(null, ResourcesService.Fonts.tutorialFont).apply {
            height = 100f
            width = 800f
            gravity.set(0.04f, 0.75f)
            // Start alignment puts the message's left edge at 4% of the dialog width.
            gravityTypeX = BaseLabel.WidgetGravityType.Start
            text = LocalStrings.getString(SID.HINT_CTA_MESSAGE)
        }
        addActor(messageLabel)

        val noLabel = BaseLabel(ResourcesService.Textures.tutorialBtn, ResourcesService.Fonts.tutorialFont).apply {
            height = 100f
            width = 250f
            gravity.set(0.61f, 0.30f)
            // No's right edge sits at 0.61 of the width and apply's left edge at 0.66, so a 1000
            // px wide dialog leaves a 50 px gap between the buttons.
            gravityTypeX = BaseLabel.WidgetGravityType.End
            text = LocalStrings.getString(SID.HINT_CTA_NO)
            onClick = {
                dismiss()
            }
        }
        addActor(noLabel)

        val applyLabel = BaseLabel(ResourcesService.Textures.upsellBtn, ResourcesService.Fonts.tutorialFont).apply {
            height = 100f
            width = 250f
            gravity.set(0.66f, 0.30f)
            gravityTypeX = BaseLabel.WidgetGravityType.Start
            text = LocalStrings.getString(SID.HINT_CTA_APPLY)
            onClick = {
                dismiss()
                onCtaClicked()
            }
        }
        addActor(applyLabel)
    }

    override fun getBackground(): Texture? = ResourcesService.Textures.dialogBack

    override fun getDialogAspectRatio(): Float {
        return 0.4f
    }

    override fun getScreenXFraction(): Float {
        return 1f
    }

    /**
     * Empty override: a touch outside the dialog triggers nothing here.
     */
    override fun onTouchOutside() {

    }
}
