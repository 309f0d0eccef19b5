/*
 * Checks buildRoutePlan: which of a trip's points are plotted, in what order and under what names,
 * and when the line joining them comes from the route API instead of straight segments. The Api
 * fake counts its calls and returns or throws whatever its lambda does. The line helper builds a
 * plan with that fake behind ApiRouteLineSource.
 */
package com.qualevio.armada.data.route

import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.model.TripRouteData
import com.qualevio.armada.data.model.TripStop
import com.qualevio.armada.data.remote.TripRouteApi
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RoutePlanRulesTest {
    /**
     * The stops are given out of order; stop 2 sits at 0,0 and the pickup has a blank name.
     */
    private val stops = listOf(
        TripStop(stopOrder = 3, stopType = "drop", locationName = "Gudang B", latitude = -6.9, longitude = 107.6),
        TripStop(stopOrder = 2, stopType = "drop", latitude = 0.0, longitude = 0.0),
        TripStop(stopOrder = 1, stopType = "pickup", locationName = " ", latitude = -6.2, longitude = 106.8),
    )
    private val a = LatLng(-6.2, 106.8)
    private val b = LatLng(-6.9, 107.6)

    private class Api(val answer: () -> ApiResponse<TripRouteData>) : TripRouteApi {
        var calls = 0
        override suspend fun getTripRoute(requestId: Int): ApiResponse<TripRouteData> { calls++; return answer() }
    }

    /**
     * Uses trip 7 with the shared stops by default and returns only the plan's line, or null when
     * no plan is built.
     */
    private fun line(api: Api, trip: TripItem = TripItem(requestId = 7, stops = stops)) =
        runBlocking { buildRoutePlan(trip, ApiRouteLineSource(api))?.line }

    @Test
    fun stopsArePlottedInOrderElseTheLegacyEndsElseNothing() = runBlocking {
        val plan = buildRoutePlan(TripItem(requestId = 7, stops = stops))!!
        // Stop 2 at 0,0 is left out and the rest are sorted, giving orders 1 and 3.
        assertEquals(listOf(1, 3), plan.points.map { it.order })
        // The pickup's blank name becomes Lokasi.
        assertEquals(listOf("Lokasi", "Gudang B"), plan.points.map { it.name })
        assertEquals(listOf(StopKind.PICKUP, StopKind.DROP), plan.points.map { it.kind })
        assertEquals(listOf(a, b), plan.line)
        // Without stops, the origin and destination fields give the points, and the unnamed
        // destination is also Lokasi.
        val legacy = buildRoutePlan(TripItem(originName = "A", originLat = -6.2, originLng = 106.8, destinationLat = -6.9, destinationLng = 107.6))!!
        assertEquals(listOf("A", "Lokasi"), legacy.points.map { it.name })
        // A trip whose only coordinates are 0,0 yields no plan.
        assertNull(buildRoutePlan(TripItem(originLat = 0.0, originLng = 0.0)))
    }

    @Test
    fun theRoadLineIsUsedOnlyWhenTrustedElseStraightLines() {
        val road = listOf(listOf(-6.2, 106.8), listOf(-6.5, 107.0), listOf(-6.9, 107.6))
        // A successful road answer is used point by point.
        assertEquals(listOf(a, LatLng(-6.5, 107.0), b), line(Api { ApiResponse(true, "", TripRouteData(source = "road", line = road)) }))
        // A source other than road falls back to straight segments between the plotted points. So
        // do a malformed line (a one-number point, a latitude of 95), a failed response and a
        // thrown IOException.
        assertEquals(listOf(a, b), line(Api { ApiResponse(true, "", TripRouteData(source = "straight", line = road)) }))
        assertEquals(listOf(a, b), line(Api { ApiResponse(true, "", TripRouteData(source = "road", line = listOf(listOf(-6.2), listOf(95.0, 1.0), road[0]))) }))
        assertEquals(listOf(a, b), line(Api { ApiResponse(false, "x", TripRouteData(source = "road", line = road)) }))
        assertEquals(listOf(a, b), line(Api { throw IOException("offline") }))
        // One plottable point draws no line and asks nothing.
        val api = Api { error("no call expected") }
        assertEquals(emptyList<LatLng>(), line(api, TripItem(stops = stops.take(1))))
        // The fake counted no call.
        assertEquals(0, api.calls)
    }
}
