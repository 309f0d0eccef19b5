package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.pod.InspectionDraftStore
import com.qualevio.armada.data.pod.PickupDraftV2

// Loads the V2 PICKUP draft keyed on (userId, assignmentId, tripId, stopId).
internal class LoadPickupDraftV2(
    private val store: InspectionDraftStore,
    private val userId: Int,
    private val assignmentId: Long,
    private val tripId: Int,
    private val stopId: Long
) {
    /**
     * Null means no V2 PICKUP draft exists for this four-part key.
     */
    suspend fun execute(): PickupDraftV2? =
        store.getPickupDraftV2(userId, assignmentId, tripId, stopId)
}
