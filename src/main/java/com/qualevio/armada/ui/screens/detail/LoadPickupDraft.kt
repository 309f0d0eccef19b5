package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.pod.InspectionDraftStore
import com.qualevio.armada.data.pod.PickupDraft

// Loads the legacy PICKUP draft for (tripId, stopId).
internal class LoadPickupDraft(private val store: InspectionDraftStore, private val tripId: Int, private val stopId: Long) {
    /**
     * toInt() keeps the low 32 bits, so 4294967297L becomes stop 1.
     */
    suspend fun execute(): PickupDraft? = store.getPickupDraft(tripId, stopId.toInt())
}
