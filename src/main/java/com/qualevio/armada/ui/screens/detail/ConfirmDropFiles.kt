/*
 * Cleans up a drop by clearing its stored draft, then deleting the signed receipts for the
 * selected ids and every truck and ground photo.
 */
package com.qualevio.armada.ui.screens.detail

import java.io.File

internal suspend fun TripDetailViewModel.clearDropFiles(
    tripId: Int, stopId: Int, selectedSjIds: Set<Int>,
    truckPhotos: List<File>, groundPhotos: List<File>, signedReceipts: Map<Int, File>,
) {
    inspectionDraftStore?.clearDropDraft(tripId, stopId)
    // Ids with no receipt in the map are skipped, and errors are caught per file.
    selectedSjIds.forEach { runCatching { signedReceipts[it]?.let { file -> if (file.exists()) file.delete() } } }
    (truckPhotos + groundPhotos).forEach { runCatching { if (it.exists()) it.delete() } }
}
