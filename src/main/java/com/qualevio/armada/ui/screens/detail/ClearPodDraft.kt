/*
 * Discards the stored POD draft for the given trip through podDraftStore.
 */
package com.qualevio.armada.ui.screens.detail

internal suspend fun TripDetailViewModel.clearPodDraft(tripId: Int) {
    podDraftStore.clear(tripId)
}
