/*
 * Shows a live map with one truck marker at the given coordinates and label, and hands the
 * drawing, the route and the follow behaviour to TruckMapView. The constant TRIP_MARKER_ID ties
 * together the marker list, the followId and the recenter button's flyTo call, so all three point
 * at the same marker. The recenter button calls the caller's onRecenter before it asks the
 * controller to move the camera. Its colours show whether the follow policy is ALWAYS.
 */
package com.qualevio.armada.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualevio.armada.data.route.RoutePlan

/**
 * The id of the single marker. It is reused as followId and as the flyTo target, so it must stay
 * the same in all three places.
 */
private const val TRIP_MARKER_ID = 0

/**
 * Mini-peta live via [TruckMapView] dengan satu penanda truk di posisi saat ini.
 *
 * [followPolicy] (default [FollowPolicy.WHEN_OFFSCREEN]), [route] dan
 * [onUserGesture] diteruskan ke [TruckMapView].
 *
 * FAB di pojok kanan bawah (dengan [recenterPadding]) memanggil [onRecenter]
 * lalu menerbangkan kamera ke penanda truk. Saat [FollowPolicy.ALWAYS], FAB
 * memakai warna primary; selain itu primaryContainer.
 */
@Composable
fun LiveTripMap(
    latitude: Double,
    longitude: Double,
    label: String,
    modifier: Modifier = Modifier,
    followPolicy: FollowPolicy = FollowPolicy.WHEN_OFFSCREEN,
    onUserGesture: () -> Unit = {},
    onRecenter: () -> Unit = {},
    recenterPadding: PaddingValues = PaddingValues(12.dp),
    route: RoutePlan? = null,
    controller: TruckMapController = rememberTruckMapController(),
) {
    // Dibuat ulang hanya saat lokasi atau label berubah.
    val markers = remember(latitude, longitude, label) {
        // This is a one-element list. TruckMapView gets a new list instance only when a key
        // changes, for example when the position moves from (-6.2, 106.8) to (-6.21, 106.8). A
        // change to route or followPolicy alone keeps the same list.
        listOf(TruckMarker(id = TRIP_MARKER_ID, latitude = latitude, longitude = longitude, label = label))
    }

    // The caller's modifier sizes the Box, and the map fills it. The FAB sits on top of the map
    // because it comes later in the Box.
    Box(modifier = modifier) {
        TruckMapView(
            markers = markers,
            controller = controller,
            route = route,
            followId = TRIP_MARKER_ID,
            followPolicy = followPolicy,
            onUserGesture = onUserGesture,
            modifier = Modifier.fillMaxSize(),
        )
        // Only ALWAYS switches the FAB to the stronger primary colours. WHEN_OFFSCREEN and any
        // other policy use the container colours.
        val active = followPolicy == FollowPolicy.ALWAYS
        // The click lambda is remembered with onRecenter and controller as keys, so it keeps the
        // same instance until one of them changes.
        SmallFloatingActionButton(
            onClick = remember(onRecenter, controller) {
                {
                    // The caller's callback runs first, so any state it changes is already set
                    // when the camera call goes out.
                    onRecenter()
                    controller.flyTo(TRIP_MARKER_ID, 16.0, false)
                }
            },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(recenterPadding),
            containerColor = if (active) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.primaryContainer
            },
            contentColor = if (active) {
                MaterialTheme.colorScheme.onPrimary
            } else {
                MaterialTheme.colorScheme.onPrimaryContainer
            },
        ) {
            Icon(
                imageVector = Icons.Default.MyLocation,
                contentDescription = "Kembali ke posisi driver",
            )
        }
    }
}
