package com.qualevio.armada.ui.components

import android.content.Context
import android.graphics.DashPathEffect
import com.qualevio.armada.data.route.RoutePlan
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Overlay
import org.osmdroid.views.overlay.Polyline

/**
 * Paints the route — a dashed polyline joining the stops plus one stop-type marker per waypoint.
 * It owns any overlay it adds; a plan change (or the route going away) removes exactly those.
 *
 * Stateful across calls only to know which overlays it drew; everything visual is recomputed on
 * [sync]. The polyline sits below the waypoint markers.
 */
internal class RouteLayer(
    private val context: Context,
    private val map: MapView,
) {
    private val icons = StopMarkerIcons(context)
    private val density: Float = context.resources.displayMetrics.density

    /** The overlays this layer added, removed together so nothing else is disturbed. */
    private val owned = mutableListOf<Overlay>()

    /** The plan currently drawn, compared to skip no-op flow emissions. */
    private var drawn: RoutePlan? = null

    fun sync(plan: RoutePlan?) {
        // The plan is compared with ==, so an equal plan emitted again keeps the current overlays
        // and skips the rebuild.
        if (plan == drawn) {
            return
        }
        drawn = plan
        // Only overlays this layer added are removed, so the map's other overlays stay put.
        owned.forEach { map.overlays.remove(it) }
        owned.clear()
        // A null plan ends here with the map cleared and drawn set to null.
        plan ?: return

        if (plan.line.size >= 2) {
            val line = Polyline(map).apply {
                setPoints(plan.line.map { GeoPoint(it.latitude, it.longitude) })
                outlinePaint.color = LINE_COLOR
                // Sizes are in dp scaled to pixels; at density 2.0 the stroke is 6 px with 20 px
                // dashes and gaps.
                outlinePaint.strokeWidth = LINE_WIDTH_DP * density
                outlinePaint.pathEffect = DashPathEffect(
                    floatArrayOf(DASH_DP * density, DASH_DP * density),
                    0f,
                )
                infoWindow = null
                setOnClickListener { _, _, _ -> false }
            }
            // Inserting at index 1 keeps whatever sits at index 0 beneath the line, and it
            // requires the overlay list to already hold at least one entry.
            map.overlays.add(1, line) // below the markers
            owned += line
        }

        // Markers follow the line when one was drawn, otherwise they take its slot.
        val firstMarkerIndex = if (plan.line.size >= 2) 2 else 1
        plan.points.forEachIndexed { index, point ->
            val spec = icons.icon(point)
            val marker = Marker(map).apply {
                position = GeoPoint(point.latitude, point.longitude)
                icon = spec.drawable
                setAnchor(Marker.ANCHOR_CENTER, spec.anchorY)
                infoWindow = null
                setOnMarkerClickListener { _, _ -> false }
            }
            // Markers go in plan order from firstMarkerIndex, so each later stop draws above the
            // earlier ones.
            map.overlays.add(firstMarkerIndex + index, marker) // above the line
            owned += marker
        }
    }
}

/**
 * toInt() is needed because an ARGB literal with a high top byte does not fit a positive Int.
 */
private const val LINE_COLOR = 0xB3034C9D.toInt()
private const val LINE_WIDTH_DP = 3f
private const val DASH_DP = 10f
