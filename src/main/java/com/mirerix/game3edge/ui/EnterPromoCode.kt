/*
 * Dialog with a text field and an apply button. keyTyped appends to or trims inputBox.text. Apply
 * dismisses the dialog, then hands the current text to onCodeEntered. The base dismissal hook is
 * forwarded to onDismiss.
 */
package com.mirerix.game3edge.ui

import com.badlogic.gdx.graphics.Texture
import com.mirerix.game3edge.ResourcesService
import com.mirerix.game3edge.localization.LocalStrings
import com.mirerix.game3edge.localization.SID

class EnterPromoCode(private val listener: Listener): BaseContainer() {
    interface Listener {
        fun onCodeEntered(code: String)
        fun onDismiss()
    }

    companion object {
        private const val INPUT_BOX_Y_OFFSET = 0.2f
    }

    /**
     * Holds the typed code: keyTyped edits its text and the apply button reads it.
     */
    private val inputBox: BaseLabel

    init {
        val inputBackLabel = BaseLabel(ResourcesService.Textures.inputBox, ResourcesService.Fonts.hudFont).apply {
            height = 150f
            width = 800f
            gravity.set(0.5f, 0.7f)
            gravityTypeX = BaseLabel.WidgetGravityType.Center
            gravityTypeY = BaseLabel.WidgetGravityType.Center
            textGravity = BaseLabel.TextGravity.Start
        }
        addActor(inputBackLabel)

        // It shares the backing label's anchor and alignment, so this 700x100 field is centred on
        // the 800x150 box, leaving 50 px at each side and 25 px above and below.
        inputBox = BaseLabel(null, ResourcesService.Fonts.promoInputFont).apply {
            height = 100f
            width = 700f
            gravity.set(0.5f, 0.7f)
            gravityTypeX = BaseLabel.WidgetGravityType.Center
            gravityTypeY = BaseLabel.WidgetGravityType.Center
            textGravity = BaseLabel.TextGravity.Start
        }
        addActor(inputBox)

        // Alignment stays at the Center default, so the button is centred on the point (0.73,
        // 0.3).
        val applyLabel = BaseLabel(ResourcesService.Textures.upsellBtn, ResourcesService.Fonts.hudFont).apply {
            height = 130f
            width = 350f
            gravity.set(0.73f, 0.3f)
            text = LocalStrings.getString(SID.GET_PROMO)
            onClick = {
                dismiss()
                listener.onCodeEntered(inputBox.text)
            }
        }
        addActor(applyLabel)
    }

    override fun getBackground(): Texture? = ResourcesService.Textures.dialogBack

    override fun getDialogAspectRatio(): Float {
        return 0.5f
    }

    override fun getScreenXFraction(): Float {
        return 1f
    }

    override fun keyTyped(character: Char): Boolean {
        // Backspace removes the last character, newline and NUL are swallowed
        when (character) {
            '\b' -> inputBox.text = inputBox.text.dropLast(1)
            '\n' -> return true
            0.toChar() -> {}
            else -> inputBox.text = inputBox.text + character
        }
        // Returns true for every character, so all keystrokes count as consumed by this dialog.
        return true
    }

    override fun onDismissed() {
        listener.onDismiss()
    }
}
