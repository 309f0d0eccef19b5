/*
 * Loads a trip by id for the stored session and turns it into a route through
 * PushDeepLink.routeFor.
 */
package com.qualevio.armada.ui.navigation

import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.trip.TripLifecycleRepository
import javax.inject.Inject

/** Menentukan route tujuan untuk sebuah trip berdasarkan peran sesi aktif. */
class TripDestinationResolver @Inject constructor(
    private val repository: TripLifecycleRepository,
    private val sessions: UserSessionDao,
) {
    /**
     * Returns null when there is no session or the trip is not found. A failed response throws
     * IllegalStateException with the server message.
     */
    suspend fun resolve(tripId: Int): String? {
        val session = sessions.getSessionDirect() ?: return null
        val response = repository.list(null, tripId)
        if (!response.success) error(response.message.orEmpty())
        // It matches on requestId instead of taking the first element.
        val trip = response.data.orEmpty().firstOrNull { it.requestId == tripId } ?: return null
        return PushDeepLink.routeFor(trip, session.role)
    }
}
