/*
 * Holds everything the driver screen shows: loading flags, the loaded trips and journeys, the
 * session, the active trip and manifest, and messages, all starting empty, false or null.
 */
package com.qualevio.armada.ui.screens.driver

import com.qualevio.armada.data.local.UserSessionEntity
import com.qualevio.armada.data.model.JourneyItem
import com.qualevio.armada.data.model.ManifestDetailData
import com.qualevio.armada.data.model.TripItem

/**
 * An immutable snapshot that DriverViewModel replaces through copy, so each change touches only
 * the fields it names.
 */
data class DriverUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isStartingTrip: Boolean = false,
    val actionTargetTripId: Int? = null,
    val trips: List<TripItem> = emptyList(),
    val journeys: List<JourneyItem> = emptyList(),
    val hasLoadedJourneys: Boolean = false,
    val userSession: UserSessionEntity? = null,
    val activeTripId: Int? = null,
    val activeManifestId: Long? = null,
    val selectedTrip: TripItem? = null,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val manifestDetail: ManifestDetailData? = null,
    val isLoadingManifest: Boolean = false,
    val manifestError: String? = null
)
