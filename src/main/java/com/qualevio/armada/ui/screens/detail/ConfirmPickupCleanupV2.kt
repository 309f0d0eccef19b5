package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.TripItem
import java.io.File

// Post-confirm cleanup for PICKUP, keyed on (userId, assignmentId, requestId, stopId).
// Clears the V2 PICKUP draft, then deletes the cargo photos.
internal class ConfirmPickupCleanupV2(
    private val model: TripDetailViewModel,
    private val currentTrip: TripItem?,
    private val requestId: Int,
    private val stopId: Long,
    private val cargoPhotos: List<File>
) {
    suspend fun execute() {
        // With no session, or no session DAO, userId falls back to 0 and the draft clear still
        // runs with that key.
        val userId = model.userSessionDao?.getSessionDirect()?.userId ?: 0
        val assignmentId = currentTrip?.currentAssignmentId ?: 0L
        // A null draft store skips only the clear; the photos below are still deleted.
        model.inspectionDraftStore?.clearPickupDraftV2(userId, assignmentId, requestId, stopId)
        cargoPhotos.forEach { photo ->
            try {
                // A failure is swallowed per photo, so one bad file never stops the others.
                if (photo.exists()) photo.delete()
            } catch (_: Exception) {}
        }
    }
}
