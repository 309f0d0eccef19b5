package com.qualevio.armada.ui.components

/**
 * Caller-supplied strings for the location gate.
 */
class LocationGateTexts(
    /** Message shown when precise location is required. */
    val preciseRequired: String,
    /** Gate reason → actionable line; null when the gate passes. */
    val gateMessage: (StartGate) -> String?,
    /** Message for the App Settings permission dialog. */
    val appSettingsDialog: String,
    /** Message for the GPS dialog. */
    val gpsDialog: String,
)
