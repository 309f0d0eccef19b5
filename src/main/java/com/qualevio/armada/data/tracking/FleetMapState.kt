/*
 * Three phases of the fleet map: connecting, unavailable, or ready with statuses.
 */
package com.qualevio.armada.data.tracking

sealed interface FleetMapState {
    data object Connecting : FleetMapState

    data object Unavailable : FleetMapState

    data class Ready(val trucks: List<FleetTruckStatus>) : FleetMapState
}
