package com.qualevio.armada.ui.screens.dashboard

import com.qualevio.armada.data.model.TripItem

/**
 * Holds an optional ongoing trip alongside a list of queued trips.
 */
data class DriverOverview(
    val ongoing: TripItem?,
    val queue: List<TripItem>
)
