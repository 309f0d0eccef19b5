/*
 * Clears a trip's inspection drafts after a drop; a null inspectionDraftStore skips it.
 */
package com.qualevio.armada.ui.screens.detail

internal suspend fun TripDetailViewModel.clearTripDraftAfterDrop(tripId: Int) {
    inspectionDraftStore?.clearTrip(tripId)
}
