/*
 * Clears the trip's stored POD draft only while the model's read epoch still equals the captured
 * epoch.
 */
package com.qualevio.armada.ui.screens.detail

internal class SyncPodDraftClear(
  private val epoch: Long,
  private val model: TripDetailViewModel,
  private val tripId: Int,
) {
  suspend fun run() {
    if (epoch == model.readEpoch) model.podDraftStore.clear(tripId)
  }
}
