/*
 * Shows a prompt and one button per payment method. Clicking a button dismisses the dialog, then
 * passes that method and the construction-time product details to listener.
 */
package com.mirerix.game3edge.ui

import com.badlogic.gdx.graphics.Texture
import com.mirerix.game3edge.ResourcesService
import com.mirerix.game3edge.billing_interface.ProductDetails
import com.mirerix.game3edge.localization.LocalStrings
import com.mirerix.game3edge.localization.SID
import com.mirerix.game3edge.model.PaymentMethod

class ChoosePaymentMethod(
    private val productDetails: ProductDetails,
    private val listener: (PaymentMethod, ProductDetails) -> Unit,
): BaseContainer() {

    companion object {
        /**
         * Vertical step between option buttons as a share of dialog height: index 0 sits at 0.61
         * and index 1 at 0.35.
         */
        private const val OFFSET = 0.26f
    }

    init {
        val messageLabel = BaseLabel(null, ResourcesService.Fonts.hudFont).apply {
            height = 150f
            // The tiny width still works, because Start alignment and Start text gravity begin the
            // text at the label's left edge, and the text runs past the width.
            width = 10f
            gravity.set(0.15f, 0.85f)
            gravityTypeX = BaseLabel.WidgetGravityType.Start
            textGravity = BaseLabel.TextGravity.Start
            text = LocalStrings.getString(SID.CHOOSE_PAYMENT_METHOD)
        }
        addActor(messageLabel)

        addOption(0, PaymentMethod.GOOGLE)
        addOption(1, PaymentMethod.PROMO)
    }

    override fun getBackground(): Texture? = ResourcesService.Textures.dialogBack

    override fun getDialogAspectRatio(): Float {
        return 0.6f
    }

    override fun getScreenXFraction(): Float {
        return 1f
    }

    private fun addOption(index: Int, method: PaymentMethod) {
        val button = BaseLabel(ResourcesService.Textures.tutorialBtn, ResourcesService.Fonts.hudFont).apply {
            height = 150f
            width = 800f
            // Index 3 would give -0.17, which layout clamps to the bottom edge.
            gravity.set(0.5f, 0.61f - index * OFFSET)
            gravityTypeX = BaseLabel.WidgetGravityType.Center
            gravityTypeY = BaseLabel.WidgetGravityType.Center
            // The caption is the enum constant name, not a localized string.
            text = method.name
            onClick = {
                dismiss()
                listener(method, productDetails)
            }
        }
        addActor(button)
    }
}
