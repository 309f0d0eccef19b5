/*
 * Pairs a truck with its tracking state and derives staleness from it.
 */
package com.qualevio.armada.data.tracking

data class FleetTruckStatus(
    val truck: FleetTruck,
    val state: LiveTrackingState,
) {
    val isStale: Boolean get() = state is LiveTrackingState.Stale
}
