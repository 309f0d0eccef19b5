/*
 * Cleans up after a confirmed drop by clearing its draft with clearDropDraftV2 and deleting the
 * given truck photo files.
 */
package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.TripItem
import java.io.File

internal suspend fun TripDetailViewModel.cleanupConfirmedDrop(
    currentTrip: TripItem?, tripRequestId: Int, stopId: Long, truckPhotos: List<File>,
) {
    // A missing session or trip falls back to id 0, so the clear call still runs with those keys.
    val userId = userSessionDao?.getSessionDirect()?.userId ?: 0
    val assignmentId = currentTrip?.currentAssignmentId ?: 0L
    inspectionDraftStore?.clearDropDraftV2(userId, assignmentId, tripRequestId, stopId)
    // Each deletion is wrapped, so one failing file does not stop the rest.
    truckPhotos.forEach { runCatching { if (it.exists()) it.delete() } }
}
