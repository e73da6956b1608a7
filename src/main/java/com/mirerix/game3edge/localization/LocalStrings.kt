/*
 * Holds one global StringProvider. Call init before getString, or the lateinit field throws.
 */
package com.mirerix.game3edge.localization

object LocalStrings {
    private lateinit var stringProvider: StringProvider

    fun init(stringProvider: StringProvider) {
        LocalStrings.stringProvider = stringProvider
    }

    fun getString(id: SID, vararg params: Any): String = stringProvider.getString(id, *params)

}
