package com.qualevio.armada.ui.screens.fleet

import com.qualevio.armada.data.tracking.FleetMapState
import com.qualevio.armada.data.tracking.FleetTruckStatus
import com.qualevio.armada.data.tracking.LiveTrackingState
import com.qualevio.armada.ui.screens.detail.liveStatusMessage

/**
 * Pure-Kotlin formatting helpers — no Android APIs.
 */

/**
 * Formats a human-readable summary of the fleet for the footer text.
 *
 * @param trucks  list of current fleet positions
 * @return        e.g. "3 armada" or "2 armada · 1 terputus"
 */
internal fun fleetSummaryText(trucks: List<FleetTruckStatus>): String {
    val count = trucks.size
    // Stale trucks are still counted in the total. For example, 3 trucks with 1 stale gives "3
    // armada · 1 terputus", not "2 armada".
    val stale = trucks.count { it.isStale }
    val total = "$count armada"
    // An empty list yields "0 armada". The stale suffix appears only when at least one truck is
    // stale.
    return if (stale == 0) total else "$total · $stale terputus"
}

/**
 * Centered-message text when the fleet snapshot is empty.
 */
private const val EMPTY_FLEET_MESSAGE =
    "Belum ada armada yang mengirim posisi. " +
    "Truk muncul di sini setelah driver memulai trip dan GPS aktif."

/**
 * Resolve the currently-selected truck id to its live position, or null if
 * nothing is selected or the selected truck is not in the current snapshot.
 *
 * @param selectedId  id of the tapped truck, or null when nothing is selected
 * @param trucks      current fleet snapshot
 * @return            matching [FleetTruckStatus], or null
 */
internal fun resolveSelection(
    selectedId: Int?,
    trucks: List<FleetTruckStatus>,
): FleetTruckStatus? =
    selectedId?.let { id -> trucks.firstOrNull { it.truck.requestId == id } }

/**
 * Message selector for the fleet map state.
 *
 * Connecting/Unavailable reuse the live-tracking status text; an empty
 * [FleetMapState.Ready] snapshot yields [EMPTY_FLEET_MESSAGE], otherwise null.
 */
internal fun fleetStatusMessage(state: FleetMapState): String? = when (state) {
    // Connecting and Unavailable map to the matching LiveTrackingState, so fleet and live tracking
    // show the same wording. Only an empty Ready snapshot yields the empty-fleet message.
    FleetMapState.Connecting -> liveStatusMessage(LiveTrackingState.Connecting)
    FleetMapState.Unavailable -> liveStatusMessage(LiveTrackingState.Unavailable)
    is FleetMapState.Ready -> if (state.trucks.isEmpty()) EMPTY_FLEET_MESSAGE else null
}
