package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.pod.InspectionDraftStore

// Checks whether the stop has been marked as arrived.
internal class LoadIsArrived(private val store: InspectionDraftStore, private val tripId: Int, private val stopId: Long) {
    /**
     * Unlike the legacy draft loads, stopId is passed as Long.
     */
    suspend fun execute(): Boolean = store.isArrived(tripId, stopId)
}
