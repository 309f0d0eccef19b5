/*
 * Crash-report key sink; FirebaseAppTelemetry writes environment, role and screen keys through it.
 */
package com.qualevio.armada.data.telemetry

interface TelemetryCrashes {
    fun setKey(name: String, value: String)
}
