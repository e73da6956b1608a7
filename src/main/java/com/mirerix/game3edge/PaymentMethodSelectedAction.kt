/*
 * Acts on a chosen payment method. PROMO opens a code entry dialog with the soft keyboard, GOOGLE
 * launches a purchase coroutine, and any other method does nothing.
 */
package com.mirerix.game3edge

import com.mirerix.game3edge.billing_interface.ProductDetails
import com.mirerix.game3edge.model.PaymentMethod
import com.mirerix.game3edge.ui.EnterPromoCode

class PaymentMethodSelectedAction(val level: GameLevel) :
    Function2<PaymentMethod, ProductDetails, Unit> {

    override fun invoke(paymentMethod: PaymentMethod, productDetails: ProductDetails) {
        when (paymentMethod) {
            PaymentMethod.PROMO -> {
                val dialog = EnterPromoCode(PromoCodeListener(level))
                dialog.show(level.uiController, level.camera.viewportWidth, level.camera.viewportHeight)
                // The keyboard opens after the dialog, and PromoCodeListener hides it again on
                // entry or dismissal.
                level.platformCallback.showSoftInput(true)
            }

            // The purchase runs as a suspend block through the level's scope helper.
            PaymentMethod.GOOGLE -> level.scope(PaymentMethodSelectedPurchase(this, productDetails))

            else -> {}
        }
    }

}
