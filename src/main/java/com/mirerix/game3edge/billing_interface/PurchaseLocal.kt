/*
 * Holds one purchase's sku, token and whether it is in the purchased state.
 */
package com.mirerix.game3edge.billing_interface

class PurchaseLocal(
    val sku: String,
    val token: String,
    val statePurchased: Boolean
)
