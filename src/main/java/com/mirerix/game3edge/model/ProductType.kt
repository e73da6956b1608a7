/*
 * Purchasable bundles, each with a unit amount, a localized display name and a USD price; the
 * names are resolved once, when the enum initializes.
 */
package com.mirerix.game3edge.model

import com.mirerix.game3edge.localization.LocalStrings
import com.mirerix.game3edge.localization.SID

enum class ProductType(val amount: Int, val displayName: String, val priceUsd: Float) {
    TYPE_1(1, LocalStrings.getString(SID.PRODUCT_TYPE_X1), 0.49f),
    TYPE_5(5, LocalStrings.getString(SID.PRODUCT_TYPE_X5), 0.99f),
    TYPE_20(20, LocalStrings.getString(SID.PRODUCT_TYPE_X20), 2.99f),
}
