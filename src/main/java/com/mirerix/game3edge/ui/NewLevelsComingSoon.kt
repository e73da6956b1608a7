/*
 * Shows a fixed dialog with a localized congratulations heading, three localized message lines and
 * an OK button that dismisses it. All widgets are created and added in init, so the layout is set
 * once at construction. The overrides give BaseContainer its background texture, aspect ratio and
 * screen width fraction.
 */
package com.mirerix.game3edge.ui

import com.badlogic.gdx.graphics.Texture
import com.mirerix.game3edge.ResourcesService
import com.mirerix.game3edge.localization.LocalStrings
import com.mirerix.game3edge.localization.SID

class NewLevelsComingSoon: BaseContainer() {
    init {
        val congratsLabel = BaseLabel(null, ResourcesService.Fonts.hudFont).apply {
            height = 100f
            width = 50f
            // The vertical fractions fall from 0.78 to 0.63 for the first message, then by 0.08
            // per line (0.55, 0.47), so the heading sits further from the message lines than they
            // sit from each other.
            gravity.set(0.5f, 0.78f)
            gravityTypeX = BaseLabel.WidgetGravityType.Center
            text = LocalStrings.getString(SID.NEW_LEVELS_SOON_CONGRATS)
        }
        addActor(congratsLabel)
        val youReachedLabel = BaseLabel(null, ResourcesService.Fonts.tutorialFont).apply {
            height = 100f
            width = 50f
            gravity.set(0.5f, 0.63f)
            gravityTypeX = BaseLabel.WidgetGravityType.Center
            text = LocalStrings.getString(SID.NEW_LEVELS_SOON_MESSAGE_YOU_REACHED)
        }
        addActor(youReachedLabel)
        val youReachedLabel2 = BaseLabel(null, ResourcesService.Fonts.tutorialFont).apply {
            height = 100f
            width = 50f
            gravity.set(0.5f, 0.55f)
            gravityTypeX = BaseLabel.WidgetGravityType.Center
            text = LocalStrings.getString(SID.NEW_LEVELS_SOON_MESSAGE_YOU_REACHED_2)
        }
        addActor(youReachedLabel2)
        val newLevelSoonLabel = BaseLabel(null, ResourcesService.Fonts.tutorialFont).apply {
            height = 100f
            width = 50f
            gravity.set(0.5f, 0.47f)
            gravityTypeX = BaseLabel.WidgetGravityType.Center
            text = LocalStrings.getString(SID.NEW_LEVELS_SOON_MESSAGE_SOON)
        }
        addActor(newLevelSoonLabel)
        // Built as a label with a texture background, so it acts as a button through onClick.
        val okButton = BaseLabel(ResourcesService.Textures.tutorialBtn, ResourcesService.Fonts.tutorialFont).apply {
            height = 100f
            width = 250f
            // At 0.27 the button sits well below the last message line at 0.47.
            gravity.set(0.5f, 0.27f)
            gravityTypeX = BaseLabel.WidgetGravityType.Center
            text = LocalStrings.getString(SID.LEVEL_COMPLETE_OK)
            // Dismissing is the only action here, so the button simply closes this dialog.
            onClick = {
                dismiss()
            }
        }
        addActor(okButton)
    }

    override fun getBackground(): Texture = ResourcesService.Textures.levelCompleteBack

    override fun getDialogAspectRatio() = 0.6f

    /**
     * A fraction of 1 lets the dialog span the full screen width, with its height set by the 0.6
     * aspect ratio.
     */
    override fun getScreenXFraction() = 1f
}
