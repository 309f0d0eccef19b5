package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.ui.screens.driver.SuratJalanDraft
import java.io.File

// Post-confirm cleanup for PICKUP. Clears the PICKUP draft for this
// (requestId, stopId), then deletes the surat jalan photos and cargo photos.
internal class ConfirmPickupCleanup(
    private val model: TripDetailViewModel,
    private val requestId: Int,
    private val stopId: Int,
    private val sjs: List<SuratJalanDraft>,
    private val cargoPhotos: List<File>
) {
    suspend fun execute() {
        // A null store skips the draft clear; the photo deletion still runs.
        model.inspectionDraftStore?.clearPickupDraft(requestId, stopId)
        sjs.forEach { draft ->
            try {
                // Drafts without a photo file are skipped, and errors are swallowed per file.
                draft.photoFile?.let { if (it.exists()) it.delete() }
            } catch (_: Exception) {}
        }
        // Cargo photos are deleted even if surat jalan deletions failed.
        cargoPhotos.forEach { photo ->
            try {
                if (photo.exists()) photo.delete()
            } catch (_: Exception) {}
        }
    }
}
