/*
 * Records the current user role and screen for telemetry as typed enum values.
 */
package com.qualevio.armada.data.telemetry

interface AppTelemetry {
    fun setRole(role: TelemetryRole)
    fun setScreen(screen: TelemetryScreen)
}
