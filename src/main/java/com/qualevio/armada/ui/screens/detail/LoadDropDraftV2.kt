package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.pod.DropDraftV2
import com.qualevio.armada.data.pod.InspectionDraftStore

// Loads the V2 DROP draft keyed on (userId, assignmentId, tripId, stopId).
internal class LoadDropDraftV2(
    private val store: InspectionDraftStore,
    private val userId: Int,
    private val assignmentId: Long,
    private val tripId: Int,
    private val stopId: Long
) {
    /**
     * Null means no V2 DROP draft exists for this four-part key.
     */
    suspend fun execute(): DropDraftV2? =
        store.getDropDraftV2(userId, assignmentId, tripId, stopId)
}
