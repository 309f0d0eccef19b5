package com.qualevio.armada.ui.screens.history

import com.qualevio.armada.data.model.TripItem

/**
 * allTrips holds every history trip the user may see; filteredTrips is allTrips after [filters].
 */
data class HistoryUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val allTrips: List<TripItem> = emptyList(),
    val filteredTrips: List<TripItem> = emptyList(),
    val filters: HistoryFilters = HistoryFilters(),
)
