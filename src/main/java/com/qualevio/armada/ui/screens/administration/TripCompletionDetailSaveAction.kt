/*
 * Wraps the view model's save call as a no-argument function value.
 */
package com.qualevio.armada.ui.screens.administration

internal class TripCompletionDetailSaveAction(
    private val viewModel: TripCompletionDetailViewModel
) : () -> Unit {
    override fun invoke() = viewModel.save()
}
