package com.mirerix.game3edge

import android.os.Build

object BuildUtils {
    val isEmulator: Boolean
        get() {
            // Treats any fingerprint containing "generic" as an emulator.
            return Build.FINGERPRINT.contains("generic")
        }

    val isDebug: Boolean
        get() {
            return false
        }

    val isVerificationMode: Boolean
        get() {
            return false
        }
}
