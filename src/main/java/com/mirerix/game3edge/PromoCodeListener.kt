/*
 * Handles promo dialog results: it always hides the soft keyboard, and only a non-blank code
 * starts a promo purchase.
 */
package com.mirerix.game3edge

import com.mirerix.game3edge.model.ProductInfo
import com.mirerix.game3edge.ui.EnterPromoCode

class PromoCodeListener(val level: GameLevel) : EnterPromoCode.Listener {

    override fun onCodeEntered(code: String) {
        level.platformCallback.showSoftInput(false)
        // A blank or whitespace-only code becomes null, so no purchase starts.
        code.ifBlank { null }?.let {
            level.scope {
                level.platformCallback.buyProduct(ProductInfo.PromoInfo(it), HintsAddedCallback(level))
            }
        }
    }

    override fun onDismiss() {
        level.platformCallback.showSoftInput(false)
    }
}
