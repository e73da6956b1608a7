/*
 * Handles a purchase result inside the level's scope. On success, the billing service processes
 * the purchases, the hints it yields are added through the platform callback, and that callback's
 * value goes to level.hintsAdded.
 */
package com.mirerix.game3edge

import com.mirerix.game3edge.billing_interface.PurchaseResult

class InitPurchaseHandler(
    private val platformCallback: PlatformCallback,
    private val level: GameLevel
) : (PurchaseResult) -> Unit {
    override fun invoke(purchaseResult: PurchaseResult) {
        level.scope {
            // A failed result is ignored, so nothing is processed and no hints are added.
            if (purchaseResult.result) {
                platformCallback.billingService.processPurchases(
                    purchaseResult.purchases,
                    { hints ->
                        platformCallback.addHints(hints) {
                            level.hintsAdded(it)
                        }
                    })
            }
        }
    }
}
