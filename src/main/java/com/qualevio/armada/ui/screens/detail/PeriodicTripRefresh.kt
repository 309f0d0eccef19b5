/*
 * Refreshes the trip repeatedly; only cancellation or an exception ends the loop.
 */
package com.qualevio.armada.ui.screens.detail

import androidx.compose.runtime.State

import kotlinx.coroutines.delay

internal suspend fun refreshPeriodically(viewModel: TripDetailViewModel, tripId: Int, canRefresh: State<Boolean>) {
    while (true) {
        // The lambda reads canRefresh's current value whenever it is invoked.
        viewModel.refreshTrip(tripId) { canRefresh.value }
        // Wait 15 seconds between refreshes.
        delay(15000L)
    }
}
