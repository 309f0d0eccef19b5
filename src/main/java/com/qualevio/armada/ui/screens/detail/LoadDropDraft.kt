package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.pod.DropDraft
import com.qualevio.armada.data.pod.InspectionDraftStore

// Loads the legacy DROP draft for (tripId, stopId).
internal class LoadDropDraft(private val store: InspectionDraftStore, private val tripId: Int, private val stopId: Long) {
    /**
     * stopId is narrowed with toInt(), so 4294967297L reads stop 1.
     */
    suspend fun execute(): DropDraft? = store.getDropDraft(tripId, stopId.toInt())
}
