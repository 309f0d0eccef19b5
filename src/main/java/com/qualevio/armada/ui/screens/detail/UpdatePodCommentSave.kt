/*
 * Saves the trip's current POD draft comment from UI state while holding the model's comment write
 * lock.
 */
package com.qualevio.armada.ui.screens.detail

import kotlinx.coroutines.sync.withLock

internal class UpdatePodCommentSave(
  private val model: TripDetailViewModel,
  private val tripId: Int,
) {
  suspend fun run() {
    model.commentWriteLock.withLock {
      model.podDraftStore.saveComment(tripId, model._uiState.value.podDraft.comment)
    }
  }
}
