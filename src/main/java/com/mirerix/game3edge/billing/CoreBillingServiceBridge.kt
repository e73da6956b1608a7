/*
 * Adapts a Google Play billing wrapper to the app's BillingService interface. SKU details are
 * fetched asynchronously into an in-memory cache, and callers read copies of it. A purchase
 * suspends until the billing flow's callback resumes it. Completed purchases are checked against
 * tokens stored by the user service, then recorded, consumed and turned into hints. The CTA flag
 * set by purchase is later read by consume to choose the analytics event.
 */
package com.mirerix.game3edge.billing

import androidx.core.os.bundleOf
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.mirerix.game3edge.UserService
import com.mirerix.game3edge.analytics.AnalyticsService
import com.mirerix.game3edge.analytics.Events
import com.mirerix.game3edge.billing_interface.BillingService
import com.mirerix.game3edge.billing_interface.ProductDetails
import com.mirerix.game3edge.billing_interface.PurchaseLocal
import com.mirerix.game3edge.billing_interface.PurchaseResult
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class CoreBillingServiceBridge(
    val googleBilling: GoogleBillingService,
    val userService: UserService,
    val analyticsService: AnalyticsService
) : BillingService {

    private val products = mutableListOf<ProductDetails>()
    /**
     * Keeps the value from the most recent purchase call, so purchases consumed later through
     * pending processing are labelled by that call.
     */
    private var transactionFromCta = false

    override fun cacheProducts() {
        googleBilling.fetchSkusAsync { skuDetailsList ->
            val productDetailsList = skuDetailsList.map {
                ProductDetails(
                    it.description,
                    it.priceAmountMicros / 1e6,
                    it
                )
            }
            // Replacing the whole list on each fetch keeps repeated caching from duplicating
            // entries.
            products.clear()
            products.addAll(productDetailsList)
        }
    }

    override fun getProductsFromCache(): List<ProductDetails> {
        // Returns a copy, so callers are unaffected by later refreshes; the list is empty until
        // the first fetch callback has run.
        return products.toList()
    }

    override suspend fun purchase(product: ProductDetails, fromCta: Boolean): PurchaseResult =
        suspendCancellableCoroutine { cont ->
            transactionFromCta = fromCta
            // This cast throws if the product's sku is not a SkuDetails instance, as it is for
            // products built by cacheProducts.
            googleBilling.startBillingFlow(product.sku as SkuDetails) { billingResult, purchases ->
                if (BillingClient.BillingResponseCode.OK == billingResult.responseCode) {
                    val localPurchases = mapPurchases(purchases)

                    if (localPurchases != null) {
                        cont.resume(PurchaseResult(true, localPurchases))
                    } else {
                        // An OK response that delivers a null purchase list is still reported as a
                        // failure.
                        cont.resume(PurchaseResult(false, emptyList()))
                    }
                } else {
                    cont.resume(PurchaseResult(false, emptyList()))
                }
            }
        }

    override fun consume(purchase: PurchaseLocal) {
        googleBilling.consume(purchase.token)

        analyticsService.logEvent(
            if (transactionFromCta) {
                Events.GOOGLE_TRANSACTION_SUCCESSFUL_FROM_CTA
            } else {
                Events.GOOGLE_TRANSACTION_SUCCESSFUL_FROM_UI
            },
            bundleOf()
        )
    }

    override fun hintCountFromProduct(productId: String): Int {
        return googleBilling.hintCountFromProduct(productId)
    }

    override suspend fun processPurchases(
        purchases: List<PurchaseLocal>,
        addHints: (hintCount: Int) -> Unit
    ) {
        // Saved tokens mark purchases that were handled earlier, so running this again grants no
        // hints twice for the same purchase.
        val allPurchaseTokens = userService.getAllPurchaseTokens()
        // Only the first purchased, not yet recorded purchase is handled
        purchases
            .filterNot { allPurchaseTokens.contains(it.token) }
            .firstOrNull { it.statePurchased }?.also {
                // The token is saved before consuming and granting hints.
                userService.savePurchaseToken(it.token)
                consume(it)
                addHints(hintCountFromProduct(it.sku))
            }
    }

    override suspend fun processPendingPurchases(
        addHints: (hintCount: Int) -> Unit
    ) {
        val result = googleBilling.queryPurchases()

        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // A null purchase list becomes empty, so nothing is processed.
            val purchases = mapPurchases(result.purchasesList) ?: emptyList()
            processPurchases(purchases, addHints)
        }
    }

    override fun setPendingPurchaseListener(listener: (PurchaseResult) -> Unit) {
        googleBilling.setPendingPurchaseListener { billingResult, purchases ->
            val purchaseResult = PurchaseResult(
                billingResult.responseCode == BillingClient.BillingResponseCode.OK,
                mapPurchases(purchases) ?: emptyList()
            )
            // Success reflects only the response code; purchases in a pending state are still
            // passed through unfiltered.
            listener.invoke(purchaseResult)
        }
    }

    private fun mapPurchases(purchases: List<Purchase>?): List<PurchaseLocal>? =
        purchases?.map {
            PurchaseLocal(
                it.sku,
                it.purchaseToken,
                it.purchaseState == Purchase.PurchaseState.PURCHASED
            )
        }
}
