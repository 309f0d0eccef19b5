/*
 * A Hilt-injected view model that passes every route pattern change to AppTelemetry as the current
 * screen.
 */
package com.qualevio.armada.ui.navigation

import androidx.lifecycle.ViewModel
import com.qualevio.armada.data.telemetry.AppTelemetry
import com.qualevio.armada.data.telemetry.TelemetryScreen
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Meneruskan pola route aktif ke telemetri sebagai screen. */
@HiltViewModel
class TelemetryViewModel @Inject constructor(
    private val telemetry: AppTelemetry,
) : ViewModel() {
    /**
     * A null pattern is passed to TelemetryScreen.fromRoute as is.
     */
    fun onRouteChanged(pattern: String?) = telemetry.setScreen(TelemetryScreen.fromRoute(pattern))
}
