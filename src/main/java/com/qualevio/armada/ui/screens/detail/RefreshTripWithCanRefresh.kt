/*
 * Runs one trip refresh, passing a lambda that reads canRefresh when called.
 */
package com.qualevio.armada.ui.screens.detail

import androidx.compose.runtime.State

internal suspend fun refreshTripWithCanRefresh(viewModel: TripDetailViewModel, tripId: Int, canRefresh: State<Boolean>) {
    viewModel.refreshTrip(tripId) { canRefresh.value }
}
