/*
 * Sells three consumable hint packs through a Play Billing client bound to one Activity. Callers
 * fetch product details, launch a purchase flow, consume purchase tokens and query owned
 * purchases. Fetching and launching first connect the client when it is not ready. All purchase
 * results arrive in onPurchasesUpdated, which hands them to the callback of the flow just launched
 * or, when none is stored, to the pending-purchase listener.
 */
package com.mirerix.game3edge.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList

class GoogleBillingService(
    internal val activity: Activity
) : PurchasesUpdatedListener {

    /**
     * Receives purchase updates that arrive while no flow callback is stored.
     */
    private var pendingPurchaseListener: ((BillingResult, List<Purchase>?) -> Unit)? = null
    /**
     * Stored only after a launch that returns OK, and cleared after its first update, so it fires
     * at most once per flow.
     */
    internal var billingFlowCallback: ((BillingResult, List<Purchase>?) -> Unit)? = null
    /**
     * Registering this object as the listener routes every purchase update to onPurchasesUpdated.
     */
    internal val billingClient = BillingClient.newBuilder(activity)
        .enablePendingPurchases()
        .setListener(this)
        .build()

    fun setPendingPurchaseListener(listener: (BillingResult, List<Purchase>?) -> Unit) {
        this.pendingPurchaseListener = listener
    }

    /**
     * When the client is not ready, the query waits until setup reports OK.
     */
    fun fetchSkusAsync(callback: (List<SkuDetails>) -> Unit) {
        if (!billingClient.isReady) {
            this.startConnection {
                queryOneTimeProducts(callback)
            }
        } else {
            queryOneTimeProducts(callback)
        }
    }

    fun startBillingFlow(sku: SkuDetails, callback: (BillingResult, List<Purchase>?) -> Unit) {
        val startFlow = {
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(sku)
                .build()
            val result = billingClient.launchBillingFlow(activity, flowParams)

            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // If the launch fails, the callback is never stored, so the caller hears nothing
                // back.
                billingFlowCallback = callback
            }
        }

        if (!billingClient.isReady) {
            this.startConnection {
                startFlow()
            }
        } else {
            startFlow()
        }
    }

    // Keeps retrying until setup succeeds, then runs the block
    private fun startConnection(block: () -> Unit) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    block()
                } else {
                    // Retries right away, with no delay and no limit; the same block runs once a
                    // setup finally returns OK.
                    startConnection(block)
                }
            }

            override fun onBillingServiceDisconnected() {
                // Reconnects with an empty block, so work requested before the disconnect is not
                // run again.
                startConnection {}
            }
        })
    }

    private fun queryOneTimeProducts(callback: (List<SkuDetails>) -> Unit) {
        val skuDetailsParamsList = ArrayList<String>()
        skuDetailsParamsList.addAll(SKUS)

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuDetailsParamsList).setType(BillingClient.SkuType.INAPP)

        // The response code is ignored, so a failed query and a query that finds no products both
        // reach the caller as an empty list.
        billingClient.querySkuDetailsAsync(params.build()) { _, skuDetailsList ->
            if (skuDetailsList != null) {
                callback(skuDetailsList)
            } else {
                callback(emptyList())
            }
        }
    }

    companion object {
        private val SKUS = listOf("hint_x2", "hint_x5", "hint_x20")
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Flow callbacks take priority; the pending listener sees only updates that arrive with no
        // flow in progress.
        val callback = billingFlowCallback
        if (callback != null) {
            callback.invoke(billingResult, purchases)
            billingFlowCallback = null
        } else {
            pendingPurchaseListener?.invoke(billingResult, purchases)
        }
    }

    fun consume(purchaseToken: String) {
        val params =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()

        // The consume result is discarded, so a failed consume goes unreported.
        billingClient.consumeAsync(params,
            object : ConsumeResponseListener {
                override fun onConsumeResponse(billingResult: BillingResult, outToken: String) {
                }
            })
    }

    /**
     * The query runs on the IO dispatcher so the suspending caller's thread is not blocked; it
     * does not connect the client first.
     */
    suspend fun queryPurchases(): Purchase.PurchasesResult = withContext(Dispatchers.IO) {
        billingClient.queryPurchases(BillingClient.SkuType.INAPP)
    }

    /**
     * Looks up the hint count by the id's position in SKUS, for example "hint_x5" sits at index 1
     * and gives 5, while any unknown id gives 0.
     */
    fun hintCountFromProduct(id: String) = when (id) {
        SKUS.getOrNull(0) -> 2
        SKUS.getOrNull(1) -> 5
        SKUS.getOrNull(2) -> 20
        else -> 0
    }
}
