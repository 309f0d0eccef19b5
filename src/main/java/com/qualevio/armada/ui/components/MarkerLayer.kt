/*
 * Keeps a MapView's overlays in step with a list of truck markers by holding one osmdroid Marker
 * per truck id. Each sync diffs the held ids against the incoming list, removes markers for
 * dropped ids and creates markers for new ones. It then rewrites position, title, alpha, icon and
 * click listener on every incoming marker. Finally it moves the selected marker to the end of the
 * overlay list so it is drawn above the others.
 */
package com.qualevio.armada.ui.components

import android.content.Context
import androidx.core.content.ContextCompat
import com.qualevio.armada.R
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/**
 * Logika sinkronisasi marker pada [MapView].
 *
 * Diffing by id (add/remove), position, title, alpha, icon (dengan label bila
 * [showLabels]), dan listener; marker terpilih diangkat ke depan.
 */
internal class MarkerLayer(
    private val context: Context,
    private val map: MapView,
    private val showLabels: Boolean,
) {
    /**
     * Keyed by truck id; its key set is what diffMarkers compares against the incoming list.
     */
    private val markers = HashMap<Int, Marker>()
    private val icons = TruckMarkerIcons(context)

    fun sync(incoming: List<TruckMarker>, selectedId: Int?, onClick: ((Int) -> Unit)?) {
        val diff = diffMarkers(markers.keys, incoming)

        diff.removeIds.forEach { id -> markers.remove(id)?.let { map.overlays.remove(it) } }
        diff.add.forEach { m ->
            val marker = Marker(map).apply {
                // Without labels, the icon never changes, so it is set once here; labelled icons
                // depend on text and selection and are redone on every sync.
                if (!showLabels) {
                    icon = ContextCompat.getDrawable(context, R.drawable.ic_truck_marker)
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                }
            }
            markers[m.id] = marker
            map.overlays.add(marker)
        }

        // getValue throws if an incoming id has no marker, so diff.add must cover every new id.
        incoming.forEach { t ->
            val marker = markers.getValue(t.id)
            marker.position = GeoPoint(t.latitude, t.longitude)
            marker.title = t.label
            marker.alpha = if (t.dimmed) DIMMED_ALPHA else 1f
            if (showLabels) {
                val icon = icons.labelled(t.label, selected = t.id == selectedId)
                marker.icon = icon.drawable
                marker.setAnchor(Marker.ANCHOR_CENTER, icon.anchorY)
            }
            // A null onClick leaves any listener set earlier in place; returning true consumes the
            // tap.
            if (onClick != null) {
                marker.setOnMarkerClickListener { _, _ -> onClick(t.id); true }
            }
        }

        // Marker terpilih dipindah ke urutan teratas overlay.
        selectedId?.let { markers[it]?.let { m -> map.overlays.remove(m); map.overlays.add(m) } }
    }
}
