/*
 * Holds what the trip detail screen renders: the loaded trip, final admin documents, action
 * progress and draft states. The getters read from trip and arrivedStopIds on every access, so
 * copying with a new trip or set refreshes them.
 */
package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.AdminDocuments
import com.qualevio.armada.data.model.STANDARD_CARGO_UNITS
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.model.TripStop

data class TripDetailUiState(
    val isLoading: Boolean = false,
    val trip: TripItem? = null,
    val finalAdminDocuments: AdminDocuments? = null,
    val errorMessage: String? = null,
    val actionInProgress: Boolean = false,
    val actionMessage: String? = null,
    val podDraft: PodDraftUi = PodDraftUi(),
    val pickupInspectionState: PickupInspectionState = PickupInspectionState(),
    val dropPodState: DropPodState = DropPodState(),
    val arrivedStopIds: Set<Long> = emptySet(),
    val draftStopId: Long? = null,
    val cargoUnits: List<String> = STANDARD_CARGO_UNITS
) {
    /**
     * Null whenever no trip is loaded, and every getter below that depends on it follows.
     */
    val activeStop: TripStop? get() = trip?.let(::activeStopForTrip)
    val activeLocationName: String? get() = activeStop?.locationName
    val activeDriverName: String? get() = trip?.driverName
    val activePlatNo: String? get() = trip?.platNo
    /**
     * With no active stop the lookup key is null, which the set never holds, so this is false.
     */
    val isActiveStopArrived: Boolean get() = activeStop?.stopId in arrivedStopIds
    /**
     * Falls back to Inactive only when no trip is loaded.
     */
    val driverStage: DriverStage get() = trip?.let { driverStageFor(it, isActiveStopArrived) } ?: DriverStage.Inactive
}
