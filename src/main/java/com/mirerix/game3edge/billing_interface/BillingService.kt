/*
 * Declares the billing contract the game uses to buy, process, consume and cache products, with
 * results returned as PurchaseResult and hint counts passed to callbacks.
 */
package com.mirerix.game3edge.billing_interface

interface BillingService {
    fun setPendingPurchaseListener(listener: ((PurchaseResult) -> Unit))
    suspend fun purchase(product: ProductDetails, fromCta: Boolean): PurchaseResult
    suspend fun processPurchases(purchases: List<PurchaseLocal>, addHints: (Int) -> Unit)
    suspend fun processPendingPurchases(addHints: (Int) -> Unit)
    fun consume(purchase: PurchaseLocal)
    fun getProductsFromCache(): List<ProductDetails>
    fun cacheProducts()
    fun hintCountFromProduct(productId: String): Int

}
