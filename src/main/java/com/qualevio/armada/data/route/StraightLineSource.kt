package com.qualevio.armada.data.route

/**
 * Sumber garis TANPA mengakses jaringan sama sekali: menghubungkan titik-titik berurutan apa adanya.
 * Kurang dari dua titik menghasilkan garis kosong.
 */
object StraightLineSource : RouteLineSource {
    /**
     * requestId is unused here; output keeps input order, so three points give three vertices.
     */
    override suspend fun lineFor(points: List<RoutePoint>, requestId: Int): List<LatLng> =
        if (points.size < 2) emptyList() else points.map { it.position }
}
