package com.qualevio.armada.ui.screens.driver

import com.qualevio.armada.data.model.JourneyItem
import com.qualevio.armada.data.model.TripItem

// Keeps the current tracking trip while it is still ongoing, otherwise falls back
// to the first ongoing standalone trip or ongoing journey member.
fun activeDriverTrackingTrip(
    trips: List<TripItem>,
    journeys: List<JourneyItem>,
    trackingTripId: Int?
): Int? {
    // A member that is also a standalone trip is judged only by that trip's status.
    val standaloneIds = trips.map { it.requestId }.toSet()
    // Standalone trips go first, so firstOrNull prefers them over journey members.
    val candidates = buildList {
        addAll(
            trips
                .filter { it.status.equals("ongoing", ignoreCase = true) }
                .map { it.requestId }
        )
        addAll(
            journeys
                .filter { it.status.equals("ongoing", ignoreCase = true) }
                .flatMap { it.members }
                .filter { it.requestId !in standaloneIds && it.status.equals("ongoing", ignoreCase = true) }
                .map { it.requestId }
        )
    }.distinct()

    // Null when nothing is ongoing.
    return trackingTripId
        ?.takeIf { it in candidates }
        ?: candidates.firstOrNull()
}
