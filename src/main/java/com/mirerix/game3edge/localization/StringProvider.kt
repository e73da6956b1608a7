/*
 * Abstracts turning an SID plus format arguments into displayed text.
 */
package com.mirerix.game3edge.localization

interface StringProvider {
    fun getString(id: SID, vararg params: Any): String
}
