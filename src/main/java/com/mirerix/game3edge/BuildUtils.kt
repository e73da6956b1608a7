/*
 * Reports environment flags: an emulator is detected from the build fingerprint, while debug and
 * verification mode are fixed to false.
 */
package com.mirerix.game3edge

import android.os.Build

object BuildUtils {
    fun isEmulator(): Boolean {
        return Build.FINGERPRINT.contains("generic")
    }

    fun isDebug(): Boolean {
        return false
    }

    fun isVerificationMode(): Boolean {
        return false
    }
}
