/*
 * Removes one photo from the trip's POD draft by handing it to the view model's podDraftStore.
 */
package com.qualevio.armada.ui.screens.detail

import java.io.File

internal class RemovePodPhotoTask(
    private val model: TripDetailViewModel,
    private val tripId: Int,
    private val photo: File
) {
    suspend fun execute() {
        model.podDraftStore.removePhoto(tripId, photo)
    }
}
