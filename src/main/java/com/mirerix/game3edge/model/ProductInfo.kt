/*
 * Closed set of product details; the promo variant carries its code.
 */
package com.mirerix.game3edge.model

sealed class ProductInfo {
    class PromoInfo(val code: String): ProductInfo()
}
