/*
 * Holds one date key with the trips listed under it.
 */
package com.qualevio.armada.ui.screens.history

import com.qualevio.armada.data.model.TripItem

data class TripDateGroup(
    val dateKey: String,
    val trips: List<TripItem>
)
