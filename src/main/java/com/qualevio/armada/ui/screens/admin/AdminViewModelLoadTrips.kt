package com.qualevio.armada.ui.screens.admin

import com.qualevio.armada.data.remote.toUserMessage
import com.qualevio.armada.ui.screens.dashboard.activeTrips
import kotlinx.coroutines.flow.update

/**
 * When silent, the loading flags are left alone and failures are dropped, so a background reload
 * keeps the previous trips and error.
 */
private suspend fun AdminViewModel.loadTripsBody(silent: Boolean, isRefresh: Boolean) {
    if (!silent) {
        _uiState.update {
            if (isRefresh) it.copy(isRefreshing = true, errorMessage = null)
            else it.copy(isLoading = true, errorMessage = null)
        }
    }
    try {
        val response = apiService.getTrips()
        // A success flag with null data counts as failure. The filter reads selectedFilter inside
        // update, so a tab change made meanwhile is applied.
        if (response.success && response.data != null) {
            val normalTrips = activeTrips(response.data)
            _uiState.update { it.copy(
                trips = normalTrips,
                filteredTrips = filterTrips(normalTrips, it.selectedFilter),
                isLoading = false,
                isRefreshing = false,
            ) }
        } else if (!silent) {
            _uiState.update { it.copy(
                isLoading = false,
                isRefreshing = false,
                errorMessage = response.message.ifBlank { "Gagal memuat daftar trip" },
            ) }
        }
    } catch (e: Exception) {
        if (!silent) {
            _uiState.update { it.copy(
                isLoading = false,
                isRefreshing = false,
                errorMessage = e.toUserMessage(),
            ) }
        }
    }
}
