/*
 * Flags a refresh as running while the trip and field-notes refreshes run concurrently.
 */
package com.qualevio.armada.ui.screens.detail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.coroutineScope

/**
 * coroutineScope returns only after both children finish; finally clears the flag even on failure
 * or cancellation.
 */
internal suspend fun refreshTripScope(
    isRefreshing: MutableState<Boolean>,
    viewModel: TripDetailViewModel,
    tripId: Int,
    canRefresh: State<Boolean>,
    fieldNotesViewModel: TripFieldNotesViewModel
) { isRefreshing.value = true; try { coroutineScope { launchRefreshes(viewModel, tripId, canRefresh, fieldNotesViewModel) } } finally { isRefreshing.value = false } }
