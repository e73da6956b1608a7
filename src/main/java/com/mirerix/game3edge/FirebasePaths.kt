/*
 * Holds the string names of the level and promo hint paths and the level-number key.
 */
package com.mirerix.game3edge

object FirebasePaths {
    @JvmStatic
    val PATH_LEVELS = "levels"
    @JvmStatic
    val LEVEL_NUM_KEY = "levelNum"
    @JvmStatic
    val PATH_PROMO_HINTS = "promoHints"
}
