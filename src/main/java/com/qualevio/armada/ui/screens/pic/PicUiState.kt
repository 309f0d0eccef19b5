/*
 * Holds immutable state for a screen listing waiting trips, with separate flags for initial
 * loading, refreshing and a single request action, plus session and optional messages.
 */
package com.qualevio.armada.ui.screens.pic

import com.qualevio.armada.data.local.UserSessionEntity
import com.qualevio.armada.data.model.TripItem

/**
 * Every field has a default, so PicUiState() yields an idle, empty state.
 */
data class PicUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isActionLoading: Boolean = false,
    val actionTargetRequestId: Int? = null,
    val waitingTrips: List<TripItem> = emptyList(),
    val userSession: UserSessionEntity? = null,
    val errorMessage: String? = null,
    val successMessage: String? = null
)
