package com.qualevio.armada.ui.screens.detail

import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Starts the trip and field-notes refreshes side by side; returns the field-notes job.
internal fun CoroutineScope.launchRefreshes(
    viewModel: TripDetailViewModel,
    tripId: Int,
    canRefresh: State<Boolean>,
    fieldNotesViewModel: TripFieldNotesViewModel
): Job { launch { refreshTripWithCanRefresh(viewModel, tripId, canRefresh) }; return launch { refreshFieldNotes(fieldNotesViewModel, tripId) } }
