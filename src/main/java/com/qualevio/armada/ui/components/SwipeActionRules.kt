package com.qualevio.armada.ui.components

import com.qualevio.armada.data.model.TripItem

/** Memetakan status trip ke aksi swipe yang valid. */
fun swipeActionFor(trip: TripItem): SwipeAction = when (trip.status.lowercase().trim()) {
    "approved" -> SwipeAction.START
    "ongoing" -> SwipeAction.POD
    else -> SwipeAction.NONE
}

/** Teks ajakan geser per aksi. */
fun swipeActionLabel(action: SwipeAction): String = when (action) {
    // Labels follow the same mapping as swipeActionFor.
    SwipeAction.START -> "Geser untuk Mulai Perjalanan"
    SwipeAction.POD -> "Geser untuk Menyelesaikan Trip"
    // NONE means there is no swipe, so its label is empty.
    SwipeAction.NONE -> ""
}
