package com.qualevio.armada.ui.components

import com.qualevio.armada.data.route.LatLng
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

/**
 * Imperative handle for the map: lets callers fit the fleet or fly to a truck
 * from outside the composable. All calls are guarded and no-op until the map is ready.
 */
class TruckMapController internal constructor() {
    /**
     * Null until the map is ready, and every public call returns early while it is.
     */
    internal var mapView: MapView? = null
    internal var markers: List<TruckMarker> = emptyList()

    fun fitAll() {
        val v = mapView ?: return
        applyFit(v, fitPlanFor(markers), animate = true)
    }

    fun flyTo(id: Int, zoom: Double = DEFAULT_FLY_ZOOM, neverZoomOut: Boolean = true) {
        val v = mapView ?: return
        // An id with no matching marker is ignored.
        val m = markers.firstOrNull { it.id == id } ?: return
        // With neverZoomOut, a closer current zoom is kept: at 16 with zoom 14 the camera stays at
        // 16.
        val target = if (neverZoomOut) maxOf(v.zoomLevelDouble, zoom) else zoom
        v.controller.animateTo(GeoPoint(m.latitude, m.longitude), target, null)
    }

    /** Focus the camera on an arbitrary set of points. */
    fun fitTo(points: List<LatLng>) {
        val v = mapView ?: return
        applyFit(v, fitPlanForPoints(points), animate = true)
    }
}
