/*
 * Immutable dashboard summary screen state with separate loading and refreshing flags, defaulting
 * to no summary and no error.
 */
package com.qualevio.armada.ui.screens.dashboard

import com.qualevio.armada.data.model.DashboardSummary

data class DashboardSummaryUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val summary: DashboardSummary? = null,
    val errorMessage: String? = null
)
