// Stand-in for Firebase Analytics, which is not served here: it keeps the events with their
// params, the user id and the user properties it is given, for a test to read.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.ktx.Firebase
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics internal constructor() {
    val events = CopyOnWriteArrayList<Pair<String, Bundle>>()
    val userProperties = ConcurrentHashMap<String, String>()
    @Volatile
    var userId: String? = null
        private set

    /**
     * Here params cannot be null. Firebase accepts a null Bundle.
     */
    fun logEvent(name: String, params: Bundle) {
        events += name to params
    }

    fun setUserId(id: String) {
        userId = id
    }

    fun setUserProperty(name: String, value: String) {
        userProperties[name] = value
    }

    internal companion object {
        val instance = FirebaseAnalytics()
    }
}

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
