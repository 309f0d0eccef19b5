package com.qualevio.armada.data.telemetry

/** Minimal analytics seam used by [FirebaseAppTelemetry]. */
interface TelemetryAnalytics {
    /**
     * Takes plain wire strings, keeping Firebase types out of FirebaseAppTelemetry.
     */
    fun setRole(role: String)
    fun logScreen(screen: String)
}
