/*
 * Resolves an SID through StringIdMap and formats it with Context.getString, so an unmapped SID
 * throws.
 */
package com.mirerix.game3edge.localization

import android.content.Context

class StringProviderImpl(private val context: Context) : StringProvider {

    override fun getString(id: SID, vararg params: Any): String =
        context.getString(StringIdMap.get(id), *params)

}
