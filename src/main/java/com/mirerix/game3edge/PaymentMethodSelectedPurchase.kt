/*
 * Buys a product as a suspending step, passing the level's hintFlowCta to the billing service and
 * waiting for the result.
 */
package com.mirerix.game3edge

import com.mirerix.game3edge.billing_interface.ProductDetails

class PaymentMethodSelectedPurchase(
    private val handler: PaymentMethodSelectedAction,
    private val product: ProductDetails
) :
    suspend () -> Unit {
    override suspend operator fun invoke() {
        val billingService = handler.level.platformCallback.billingService
        val result = billingService.purchase(product, handler.level.hintFlowCta)

        // Only a successful result has its purchases processed, with the resulting hints added and
        // reported to the level; a failure leaves the hints untouched.
        if (result.result) {
            handler.level.platformCallback.billingService
                .processPurchases(result.purchases, { hints ->
                    handler.level.platformCallback.addHints(hints) {
                        handler.level.hintsAdded(it)
                    }
                })
        }
    }
}
