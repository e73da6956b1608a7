// Stand-in for the Play billing client (v3 API), which is not served here. It answers unpaid: the
// store has no products and no purchases, and a launched billing flow ends without a purchase.
// Only a test's own call on BillingClient.StandIn gives it products, completes the next flow or
// sends an update outside a flow. Purchase updates reach the PurchasesUpdatedListener on the main
// thread after launchBillingFlow has returned, as the store does.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class BillingResult(val responseCode: Int)

class SkuDetails(val sku: String, val description: String, val priceAmountMicros: Long)

class Purchase(val sku: String, val purchaseToken: String, val purchaseState: Int) {
    object PurchaseState {
        const val PURCHASED = 1
    }

    class PurchasesResult(val responseCode: Int, val purchasesList: List<Purchase>?)
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

class SkuDetailsParams(val skus: List<String>) {
    class Builder {
        private var skus: List<String> = emptyList()
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        /**
         * The type is ignored here, so products match by sku alone; the library's builder records
         * it.
         */
        fun setType(type: String) = this
        fun build() = SkuDetailsParams(skus)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private lateinit var skuDetails: SkuDetails
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class ConsumeParams(val purchaseToken: String) {
    class Builder {
        private lateinit var purchaseToken: String
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = ConsumeParams(purchaseToken)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    var isReady = false
        private set

    fun startConnection(stateListener: BillingClientStateListener) {
        isReady = true
        // The listener is called at once on the caller's thread and always with OK; the library
        // reports setup later and can report errors.
        stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) {
        responseListener.onSkuDetailsResponse(
            BillingResult(BillingResponseCode.OK), StandIn.products.filter { it.sku in params.skus })
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val purchase = if (StandIn.completeNextFlow) {
            StandIn.completeNextFlow = false
            Purchase(params.skuDetails.sku, UUID.randomUUID().toString(), Purchase.PurchaseState.PURCHASED)
                .also { StandIn.owned += it }
        } else null
        deliver(
            BillingResult(if (purchase != null) BillingResponseCode.OK else BillingResponseCode.USER_CANCELED),
            purchase?.let { mutableListOf(it) })
        return BillingResult(BillingResponseCode.OK)
    }

    fun consumeAsync(params: ConsumeParams, consumeListener: ConsumeResponseListener) {
        StandIn.owned.removeAll { it.purchaseToken == params.purchaseToken }
        // The purchase is removed and the listener is answered synchronously, where the library's
        // consume is asynchronous.
        consumeListener.onConsumeResponse(BillingResult(BillingResponseCode.OK), params.purchaseToken)
    }

    /**
     * skuType is ignored, so all owned purchases are returned; the library returns only purchases
     * of the given type.
     */
    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(BillingResponseCode.OK, StandIn.owned.toList())

    private fun deliver(result: BillingResult, purchases: MutableList<Purchase>?) {
        Handler(Looper.getMainLooper()).post { listener.onPurchasesUpdated(result, purchases) }
    }

    class Builder {
        private lateinit var listener: PurchasesUpdatedListener
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener).also { StandIn.client = it }
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    /** The store's side, set only by a test's own calls. */
    object StandIn {
        val products = CopyOnWriteArrayList<SkuDetails>()
        val owned = CopyOnWriteArrayList<Purchase>()
        @Volatile
        var completeNextFlow = false
        internal var client: BillingClient? = null

        /** A purchase made outside the app's flow, e.g. completed later by the store. */
        fun purchaseOutsideFlow(purchase: Purchase) {
            owned += purchase
            client?.deliver(BillingResult(BillingResponseCode.OK), mutableListOf(purchase))
        }
    }

    companion object {
        fun newBuilder(context: Context) = Builder()
    }
}
