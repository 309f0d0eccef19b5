package com.qualevio.armada.ui.screens.detail

import kotlinx.coroutines.awaitCancellation

private class FieldNotesLoadAndWait(
  private val viewModel: TripFieldNotesViewModel,
  private val requestId: Int,
) {
  /**
   * Loads once, then suspends until cancelled. It never returns normally.
   */
  suspend fun run(): Nothing {
    viewModel.load(requestId)
    awaitCancellation()
  }
}
