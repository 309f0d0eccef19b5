package com.qualevio.armada.ui.navigation

import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.domain.trip.canCreateTrip

object PushDeepLink {

    /** Payload keys that may carry the trip id, checked in order. */
    val handledKeys: List<String> = listOf("trip_id", "request_id")

    /** Peran yang bisa membuat perjalanan membuka review penyelesaian bila perjalanan selesai masih pending; lainnya buka detail. */
    fun routeFor(trip: TripItem, role: String): String =
        if (canCreateTrip(role) && trip.status == "completed" && trip.adminStatus == "pending") {
            Screen.TripCompletionDetail.createRoute(trip.requestId)
        } else {
            Screen.TripDetail.createRoute(trip.requestId)
        }

    /** Returns the first valid trip id from a notification data payload. */
    fun tripIdFrom(lookup: (String) -> Any?): Int? =
        handledKeys.firstNotNullOfOrNull { key ->
            val id = when (val v = lookup(key)) {
                is Number -> v.toInt()
                is String -> v.trim().toIntOrNull()
                else -> null
            }
            // Zero or negative ids are skipped, so the next key is tried.
            id?.takeIf { it > 0 }
        }
}
