/*
 * Enumerates the three ways a purchase can be paid for.
 */
package com.mirerix.game3edge.model

enum class PaymentMethod {
    PROMO,
    GOOGLE,
    CARRIER,
}
