/*
 * Clears a trip's inspection drafts; nothing happens when inspectionDraftStore is null.
 */
package com.qualevio.armada.ui.screens.detail

internal suspend fun TripDetailViewModel.clearTripDraft(tripId: Int) {
    inspectionDraftStore?.clearTrip(tripId)
}
