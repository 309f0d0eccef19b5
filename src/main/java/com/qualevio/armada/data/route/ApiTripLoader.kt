/*
 * Loads one trip by asking the list endpoint for that request id and letting pickTrip choose the
 * matching item from the reply.
 */
package com.qualevio.armada.data.route

import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.remote.ArmadaApiService

/**
 * Real-data loader: one round trip to the list endpoint filtered by `request_id`;
 * the matching trip is chosen by [pickTrip].
 */
class ApiTripLoader(
    private val apiService: ArmadaApiService,
) : TripLoader {
    override suspend fun load(requestId: Int): TripItem? =
        pickTrip(apiService.getTrips(requestId = requestId), requestId)
}
