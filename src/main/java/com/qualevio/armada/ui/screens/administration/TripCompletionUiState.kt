/*
 * Immutable state for the trip completion screen; pendingCount is computed from trips, not stored
 * separately.
 */
package com.qualevio.armada.ui.screens.administration

import com.qualevio.armada.data.model.TripItem

data class TripCompletionUiState(
    val allowed: Boolean = false,
    val loading: Boolean = false,
    val trips: List<TripItem> = emptyList(),
    val error: String? = null
) {
    val pendingCount: Int get() = trips.size
}
