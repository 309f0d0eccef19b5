package com.qualevio.armada.data.route

/**
 * The numbered stops plus the line between them. An empty `line` means
 * "no line", not an error.
 */
data class RoutePlan(
    val points: List<RoutePoint>,   // stop order
    val line: List<LatLng>,         // in points index order; < 2 entries: no line
)
