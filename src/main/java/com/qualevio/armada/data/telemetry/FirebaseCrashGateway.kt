/*
 * Writes custom crash keys to Crashlytics and obtains the client lazily on the first key write.
 */
package com.qualevio.armada.data.telemetry

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Minimal Firebase Crashlytics boundary for custom keys. */
class FirebaseCrashGateway : TelemetryCrashes {

    private val client by lazy { FirebaseCrashlytics.getInstance() }

    override fun setKey(name: String, value: String) {
        client.setCustomKey(name, value)
    }
}
