package com.qualevio.armada.ui.screens.admin

import com.qualevio.armada.data.local.UserSessionEntity
import com.qualevio.armada.data.model.MasterDataResponse
import com.qualevio.armada.data.model.TripItem

/**
 * filteredTrips holds trips narrowed by selectedFilter. loadTrips sets both in the same
 * update, so after a load they match the current tab.
 */
data class AdminUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val createSuccessMessage: String? = null,
    val selectedFilter: TripFilterTab = TripFilterTab.ALL,
    val trips: List<TripItem> = emptyList(),
    val filteredTrips: List<TripItem> = emptyList(),
    val masterData: MasterDataResponse? = null,
    val userSession: UserSessionEntity? = null,
    val formState: CreateTripFormState = CreateTripFormState(),
    val routeCheck: RouteCheckState = RouteCheckState.Hidden,
)
