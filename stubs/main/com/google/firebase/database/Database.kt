// Stand-in for the Firebase Realtime Database client, which is not served here: a small in-memory
// database that starts empty. Values are stored as their JSON trees (objects as their fields,
// through Gson); queries select from the stored tree and listeners are answered at once.
package com.google.firebase.database

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class DatabaseException(message: String) : RuntimeException(message)

class DatabaseError(private val message: String) {
    fun toException() = DatabaseException(message)
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DataSnapshot(val key: String?, private val value: JsonElement?) {
    val children: Iterable<DataSnapshot>
        get() = (value as? JsonObject)?.entrySet()?.map { DataSnapshot(it.key, it.value) } ?: emptyList()

    fun <T> getValue(type: Class<T>): T? = value?.let { Gson().fromJson(it, type) }
}

class FirebaseDatabase internal constructor() {
    internal val root = JsonObject()
    val reference: DatabaseReference get() = DatabaseReference(this, emptyList())

    companion object {
        internal val instance = FirebaseDatabase()
    }
}

/**
 * A selection of a node's children: ordered by a child value or by key, limited by start, end or
 * equality.
 */
open class Query internal constructor(
    internal val db: FirebaseDatabase,
    internal val path: List<String>,
    private val orderBy: String? = null,
    private val filters: List<(Any?) -> Boolean> = emptyList()
) {
    fun orderByChild(child: String) = Query(db, path, child, filters)
    fun orderByKey() = Query(db, path, KEY, filters)
    /**
     * Values that are not numbers are dropped here; Firebase orders strings after numbers, so its
     * startAt with a number keeps them.
     */
    fun startAt(value: Double) = filtered { (it as? Double ?: return@filtered false) >= value }
    fun endAt(value: Double) = filtered { (it as? Double ?: return@filtered false) <= value }
    fun equalTo(value: String) = filtered { it == value }

    private fun filtered(test: (Any?) -> Boolean) = Query(db, path, orderBy, filters + test)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        // The listener is answered at once on the calling thread; the Firebase client calls it
        // later on the main thread.
        val node = synchronized(db) { node()?.deepCopy() }
        if (orderBy == null || node !is JsonObject) {
            listener.onDataChange(DataSnapshot(path.lastOrNull(), node))
            return
        }
        val selected = JsonObject()
        node.entrySet()
            .map { it to orderValue(it.key, it.value) }
            .filter { (_, value) -> filters.all { it(value) } }
            .sortedWith(compareBy({ it.second is String }, { it.second as? Double }, { it.second as? String }))
            .forEach { (entry, _) -> selected.add(entry.key, entry.value) }
        listener.onDataChange(DataSnapshot(path.lastOrNull(), selected))
    }

    private fun orderValue(key: String, value: JsonElement): Any? = if (orderBy == KEY) key else
        (value as? JsonObject)?.get(orderBy)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let {
            if (it.isNumber) it.asDouble else it.asString
        }

    internal fun node(): JsonElement? =
        path.fold(db.root as JsonElement?) { node, key -> (node as? JsonObject)?.get(key) }

    private companion object {
        const val KEY = "\$key"
    }
}

class DatabaseReference internal constructor(db: FirebaseDatabase, path: List<String>) : Query(db, path) {

    fun interface CompletionListener {
        fun onComplete(error: DatabaseError?, ref: DatabaseReference)
    }

    fun child(pathString: String) = DatabaseReference(db, path + pathString.split('/'))

    fun setValue(value: Any?, listener: CompletionListener) {
        // The write is applied at once and the listener gets no error on the caller's thread; the
        // Firebase client completes writes asynchronously.
        synchronized(db) {
            val tree = Gson().toJsonTree(value)
            if (tree.isJsonNull) remove() else parent(create = true)!!.add(path.last(), tree)
        }
        listener.onComplete(null, this)
    }

    fun removeValue(listener: CompletionListener) {
        synchronized(db) { remove() }
        listener.onComplete(null, this)
    }

    private fun remove() {
        parent(create = false)?.remove(path.last())
    }

    private fun parent(create: Boolean): JsonObject? = path.dropLast(1).fold(db.root as JsonObject?) { node, key ->
        node?.getAsJsonObject(key) ?: if (create) JsonObject().also { node?.add(key, it) } else null
    }
}
