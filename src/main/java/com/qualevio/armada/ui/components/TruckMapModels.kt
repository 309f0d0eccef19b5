package com.qualevio.armada.ui.components

import com.qualevio.armada.data.route.LatLng

/** Below this span (on both axes) all points are effectively one spot → center instead of bounds. */
private const val DEGENERATE_SPAN_DEG = 0.0005

/** Adds appear for unseen ids; removes disappear for ids no longer present. */
internal fun diffMarkers(existingIds: Set<Int>, incoming: List<TruckMarker>): MarkerDiff =
    MarkerDiff(
        add = incoming.filter { it.id !in existingIds },
        removeIds = existingIds - incoming.map { it.id }.toSet(),
    )

fun fitPlanFor(markers: List<TruckMarker>): FitPlan = fitPlanForPoints(markers.map { LatLng(it.latitude, it.longitude) })

fun fitPlanForPoints(points: List<LatLng>): FitPlan {
    // No points gives FitPlan.None, so the camera is left as is.
    if (points.isEmpty()) return FitPlan.None
    val south = points.minOf { it.latitude }
    val north = points.maxOf { it.latitude }
    val west = points.minOf { it.longitude }
    val east = points.maxOf { it.longitude }
    // Both spans must be under the threshold. A single marker has span 0 on each axis, so it gets
    // Center on itself rather than a zero-size bounds.
    return if (north - south < DEGENERATE_SPAN_DEG && east - west < DEGENERATE_SPAN_DEG) {
        FitPlan.Center((south + north) / 2.0, (west + east) / 2.0)
    } else {
        FitPlan.Bounds(south, west, north, east)
    }
}
