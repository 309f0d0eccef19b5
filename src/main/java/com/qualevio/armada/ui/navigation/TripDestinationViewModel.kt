package com.qualevio.armada.ui.navigation

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Resolves the destination for a trip id through the injected [TripDestinationResolver].
 */
@HiltViewModel
class TripDestinationViewModel @Inject constructor(
    private val resolver: TripDestinationResolver,
) : ViewModel() {
    /**
     * Suspends, so callers need a coroutine. Passes through whatever the resolver returns, null
     * included.
     */
    suspend fun resolve(tripId: Int): String? = resolver.resolve(tripId)
}
