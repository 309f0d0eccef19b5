package com.qualevio.armada.data.route

/**
 * Where the route line comes from. A suspend function on purpose: a source may
 * be a network call, so it must be called from a suspending context.
 */
interface RouteLineSource {
    /**
     * The drawable line in [RoutePlan.points] index order, or fewer than two
     * points — in which case no line is drawn.
     */
    suspend fun lineFor(points: List<RoutePoint>, requestId: Int): List<LatLng>
}
