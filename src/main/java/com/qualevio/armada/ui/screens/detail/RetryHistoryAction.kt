package com.qualevio.armada.ui.screens.detail

/**
 * Wraps viewModel.retryHistory as a () -> Unit callback.
 */
private class RetryHistoryAction(
  private val viewModel: TripFieldNotesViewModel,
) : () -> Unit {
  override fun invoke() {
    viewModel.retryHistory()
  }
}
