/*
 * Holds a product's display name, price and an sku typed as Any.
 */
package com.mirerix.game3edge.billing_interface

data class ProductDetails(
    val displayName: String,
    val price: Double,
    val sku: Any,
)
