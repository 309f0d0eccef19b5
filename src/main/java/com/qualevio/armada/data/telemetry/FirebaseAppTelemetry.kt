/*
 * Filters typed role and screen updates through an enabled switch and sends their wire strings to
 * analytics and crash sinks, calling the factories again for each write. Public calls are
 * synchronized, and every sink write goes through safely, so one sink failing leaves the other
 * untouched.
 */
package com.qualevio.armada.data.telemetry

import java.util.concurrent.CancellationException

class FirebaseAppTelemetry(
    private val enabled: Boolean,
    private val environment: String,
    private val analytics: () -> TelemetryAnalytics,
    private val crashes: () -> TelemetryCrashes,
) : AppTelemetry {

    private var analyticsScreen: TelemetryScreen? = null
    private var crashScreen: TelemetryScreen? = null

    @Synchronized
    override fun setRole(role: TelemetryRole) {
        if (!enabled) return
        safely { analytics().setRole(role.wireValue) }
        safely {
            crashes().setKey("environment", environment)
            crashes().setKey("user_role", role.wireValue)
        }
    }

    @Synchronized
    override fun setScreen(screen: TelemetryScreen) {
        if (!enabled) return
        // The last screen is stored only after logging succeeds, so a failed send is repeated on
        // the next call with the same screen.
        if (analyticsScreen != screen) {
            safely {
                analytics().logScreen(screen.wireValue)
                analyticsScreen = screen
            }
        }
        if (crashScreen != screen) {
            safely {
                crashes().setKey("environment", environment)
                crashes().setKey("current_screen", screen.wireValue)
                crashScreen = screen
            }
        }
    }

    private fun safely(action: () -> Unit) {
        try {
            action()
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // Telemetry failures are ignored.
        }
    }
}
