/*
 * Hands a trip's field-notes refresh to its view model.
 */
package com.qualevio.armada.ui.screens.detail

internal suspend fun refreshFieldNotes(fieldNotesViewModel: TripFieldNotesViewModel, tripId: Int) {
    fieldNotesViewModel.refresh(tripId)
}
