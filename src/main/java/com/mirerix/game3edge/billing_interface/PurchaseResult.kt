/*
 * Pairs a success flag, false by default, with the purchases it covers.
 */
package com.mirerix.game3edge.billing_interface

class PurchaseResult(val result: Boolean = false, val purchases: List<PurchaseLocal>,)
