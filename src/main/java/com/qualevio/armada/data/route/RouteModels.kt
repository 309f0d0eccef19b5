/*
 * Turns a TripItem into plottable stop points and a RoutePlan. isValidCoordinate screens every
 * coordinate, routePointsFor builds the points from the stops or from the legacy origin and
 * destination, and buildRoutePlan asks a RouteLineSource for the line. fitPointsFor gathers the
 * positions the camera must frame.
 */
package com.qualevio.armada.data.route

import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.model.TripStop
import kotlin.math.abs

// Display fallback when a stop carries no location name.
private const val FALLBACK_NAME = "Lokasi"

/**
 * True when the pair is usable for the map: latitude -90..90, longitude
 * -180..180, and not 0,0 (treated as a missing value, not a place).
 *
 * `abs(x) <= Double.MAX_VALUE` is NaN defence: NaN fails every comparison, so
 * this check rejects it before the range checks.
 */
internal fun isValidCoordinate(lat: Double?, lng: Double?): Boolean {
    if (lat == null || lng == null) return false
    if (abs(lat) > Double.MAX_VALUE || abs(lng) > Double.MAX_VALUE) return false  // NaN defence
    if (lat !in -90.0..90.0 || lng !in -180.0..180.0) return false
    // Only an exact 0,0 is rejected; a point such as 0.0, 5.0 passes.
    return lat != 0.0 || lng != 0.0
}

/**
 * Display points for a trip:
 *  - multi-stop (>= 1 stop): sequenced by stop_order, skipping stops without
 *    valid coordinates
 *  - legacy (no stops): two numbered points from the origin and destination
 *    coordinates
 */
internal fun routePointsFor(trip: TripItem): List<RoutePoint> =
    if (trip.stops.isNotEmpty()) {
        // sortedBy is stable, so stops that share a stopOrder keep their list order; order copies
        // stopOrder, so skipped stops leave gaps, for example 1 and 3 when stop 2 has no valid
        // coordinates.
        trip.stops
            .sortedBy { it.stopOrder }
            .mapNotNull { stop ->
                if (!isValidCoordinate(stop.latitude, stop.longitude)) return@mapNotNull null
                RoutePoint(
                    order = stop.stopOrder,
                    kind = if (stop.stopType.equals("drop", ignoreCase = true)) {
                        StopKind.DROP
                    } else {
                        StopKind.PICKUP
                    },
                    name = stop.locationName.orEmpty().ifBlank { FALLBACK_NAME },
                    latitude = stop.latitude!!,
                    longitude = stop.longitude!!,
                )
            }
    } else {
        // listOfNotNull drops an invalid endpoint, so a legacy trip can give two points, one point
        // or none.
        listOfNotNull(
            legacyPoint(1, StopKind.PICKUP, trip.originName, trip.originLat, trip.originLng),
            legacyPoint(2, StopKind.DROP, trip.destinationName, trip.destinationLat, trip.destinationLng),
        )
    }

private fun legacyPoint(
    order: Int,
    kind: StopKind,
    name: String,
    lat: Double?,
    lng: Double?,
): RoutePoint? {
    if (!isValidCoordinate(lat, lng)) return null
    return RoutePoint(order, kind, name.ifBlank { FALLBACK_NAME }, lat!!, lng!!)
}

/**
 * The trip's route: its display points and the line between them, or null when
 * no point is plottable.
 */
suspend fun buildRoutePlan(
    trip: TripItem,
    source: RouteLineSource = StraightLineSource,
): RoutePlan? {
    val points = routePointsFor(trip)
    // Null instead of an empty plan, so callers can tell that there is nothing to plot at all.
    if (points.isEmpty()) return null
    // A single point still reaches the source; ApiRouteLineSource answers fewer than two points
    // with an empty line.
    return RoutePlan(points = points, line = source.lineFor(points, trip.requestId))
}

/**
 * Every position the camera must frame at once: the truck, if known, and all
 * stop marks.
 */
internal fun fitPointsFor(truck: LatLng?, plan: RoutePlan): List<LatLng> =
    listOfNotNull(truck) + plan.points.map { it.position }
