/*
 * Produces the map line for a trip, preferring the server's road line and using a fallback source
 * whenever that line is missing, untrusted or unreachable. lineFor makes the request and
 * roadLineFrom decides whether the payload is usable.
 */
package com.qualevio.armada.data.route

import com.qualevio.armada.data.model.TripRouteData
import com.qualevio.armada.data.remote.TripRouteApi
import java.util.concurrent.CancellationException

/**
 * Road-following route geometry from the server. A road line is used only when
 * the server reports source "road"; anything else (or any transport failure)
 * falls back to [fallback], which defaults to [StraightLineSource].
 */
class ApiRouteLineSource(
    private val api: TripRouteApi,
    private val fallback: RouteLineSource = StraightLineSource,
) : RouteLineSource {

    override suspend fun lineFor(points: List<RoutePoint>, requestId: Int): List<LatLng> {
        // With fewer than two points, return an empty line and make no network call; an empty line
        // means no line is drawn.
        if (points.size < 2) return emptyList()
        try {
            val response = api.getTripRoute(requestId)
            // The request uses only requestId; a reply with success false, or a payload that
            // roadLineFrom rejects, falls through to the fallback.
            if (response.success) roadLineFrom(response.data)?.let { return it }
        } catch (cancelled: CancellationException) {
            // A cancelled fetch must propagate, not fall back; CancellationException
            // is an Exception — rethrow it explicitly.
            throw cancelled
        } catch (_: Exception) {
            // Offline / server error — the fallback line keeps the trip usable.
        }
        return fallback.lineFor(points, requestId)
    }
}

/** The geometry of a trusted road line, or null → fall back: only a
 *  payload labelled "road" with >= 2 valid pairs counts. */
fun roadLineFrom(data: TripRouteData?): List<LatLng>? {
    if (data == null || data.source != "road") return null
    // getOrNull turns a pair with fewer than two entries into nulls, so that pair is dropped and
    // any extra entries are ignored; [[1.0], [-6.2, 106.8]] keeps only one point.
    val line = data.line.mapNotNull { pair ->
        val lat = pair.getOrNull(0)
        val lng = pair.getOrNull(1)
        // The !! cannot throw here, because isValidCoordinate has already returned false for a
        // null.
        if (isValidCoordinate(lat, lng)) LatLng(lat!!, lng!!) else null
    }
    // A single surviving pair gives null, which sends lineFor to the fallback.
    return line.takeIf { it.size >= 2 }
}
