/*
 * Forwards events and the user id to Firebase Analytics, dropping them in debug builds and in
 * verification mode; user properties are passed on without that check.
 */
package com.mirerix.game3edge.analytics

import android.os.Bundle
import com.mirerix.game3edge.BuildUtils
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class AnalyticsService {

    /**
     * Resolved once, when the service is constructed.
     */
    private val firebaseAnalytics = Firebase.analytics

    fun logEvent(event: String, params: Bundle) {
        if (!BuildUtils.isDebug() && !BuildUtils.isVerificationMode()) {
            firebaseAnalytics.logEvent(event, params)
        }
    }

    fun setUserUid(uuid: String) {
        if (!BuildUtils.isDebug() && !BuildUtils.isVerificationMode()) {
            firebaseAnalytics.setUserId(uuid)
        }
    }

    fun addUserProperty(name: String, value: String) {
        firebaseAnalytics.setUserProperty(name, value)
    }

}
