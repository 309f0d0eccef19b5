package com.qualevio.armada.data.route

/**
 * Satu simpul rute (pickup atau drop) beserta koordinatnya. [order] menentukan urutan simpul dalam rute.
 */
data class RoutePoint(
    val order: Int,
    val kind: StopKind,
    val name: String,
    val latitude: Double,
    val longitude: Double,
) {
    /**
     * Computed on each read, so it always reflects the current latitude and longitude.
     */
    val position: LatLng get() = LatLng(latitude, longitude)
}
