/*
 * Forwards role and screen strings to Firebase Analytics. The role becomes the user_role user
 * property, and each screen becomes a screen_view event tagged with a fixed screen class.
 */
package com.qualevio.armada.data.telemetry

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsGateway(context: Context) : TelemetryAnalytics {

    /**
     * Fetched on first use from the application context, so a passed activity context is not kept.
     */
    private val client by lazy {
        FirebaseAnalytics.getInstance(context.applicationContext)
    }

    override fun setRole(role: String) {
        client.setUserProperty(
            "user_role",
            role,
        )
    }

    override fun logScreen(screen: String) {
        client.logEvent(
            "screen_view",
            Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, screen)
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ArmadaNavigation")
            },
        )
    }
}
