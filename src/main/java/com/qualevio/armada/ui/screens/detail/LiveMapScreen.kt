/*
 * Shows the full-screen live map for one request by joining two flows keyed by requestId: the
 * tracking state and the route state. Live and Stale states supply the truck location and its age;
 * every other state leaves both null, so the map area shows status text instead. A ready route is
 * drawn under the truck and framed together with it once both exist, while an unavailable route
 * adds a note in the bottom panel. The follow policy held here is changed by the map's gesture and
 * recenter callbacks and passed back to the map on each recomposition.
 */
package com.qualevio.armada.ui.screens.detail

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.qualevio.armada.data.route.LatLng
import com.qualevio.armada.data.route.RouteState
import com.qualevio.armada.data.route.fitPointsFor
import com.qualevio.armada.data.tracking.LiveTrackingState
import com.qualevio.armada.ui.components.ArmadaOutlinedButton
import com.qualevio.armada.ui.components.FollowPolicy
import com.qualevio.armada.ui.components.LiveTripMap
import com.qualevio.armada.ui.components.rememberTruckMapController
import com.qualevio.armada.ui.components.routeNoteText
import com.qualevio.armada.ui.route.TripRouteViewModel

/**
 * Back-arrow content for the top bar's IconButton; "Kembali" is its content description.
 */
val backIconKembali: @Composable (() -> Unit) = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali")
}

/**
 * Content for the open-in-maps button: an 18dp map icon followed by the label, inset 8dp.
 */
val bukaPetaButtonContent: @Composable (RowScope.() -> Unit) = {
    Icon(Icons.Default.Map, null, Modifier.size(18.dp))
    Text("Buka di aplikasi peta", Modifier.padding(start = 8.dp))
}

/**
 * Full-screen live map of one trip: the truck's last position with the trip's route beneath it.
 * The camera keeps the truck in view until the user moves the map; recentering follows it again.
 */
@Composable
fun LiveMapScreen(
    requestId: Int,
    onNavigateBack: () -> Unit,
    viewModel: LiveTrackingViewModel = hiltViewModel(),
    routeViewModel: TripRouteViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so no
    // tracking updates are taken while the screen is in the background.
    val state by viewModel.stateFor(requestId).collectAsStateWithLifecycle()
    val routeState by routeViewModel.routeState(requestId).collectAsStateWithLifecycle()
    // Keyed on requestId, load runs once per request rather than on every recomposition.
    LaunchedEffect(requestId) { routeViewModel.load(requestId) }
    // Only Live and Stale carry a fix; every other tracking state maps to null, which switches the
    // map area to status text.
    val location = when (val s = state) {
        is LiveTrackingState.Live -> s.location
        is LiveTrackingState.Stale -> s.location
        else -> null
    }
    // formatAgeAgo would show an unknown time for null, but the bottom line only uses it when
    // liveStatusMessage returns null, that is, for Live and Stale, which both carry an age.
    val ageSeconds = when (val s = state) {
        is LiveTrackingState.Live -> s.ageSeconds
        is LiveTrackingState.Stale -> s.ageSeconds
        else -> null
    }
    // Any route state other than Ready leaves plan null, so the map draws no route and the framing
    // effect does nothing.
    val plan = (routeState as? RouteState.Ready)?.plan
    // A missing or blank plate number falls back to "Armada"; the label is used in the subtitle,
    // on the map pin and in the maps intent.
    val label = location?.platNo.orEmpty().ifBlank { "Armada" }
    // The same controller goes to the framing effect and to LiveTripMap, so fitTo moves the camera
    // the map draws.
    val controller = rememberTruckMapController()
    // A drag on the map stops following; the recenter button follows the truck on every update.
    var followPolicy by rememberSaveable { mutableStateOf(FollowPolicy.WHEN_OFFSCREEN) }
    val context = LocalContext.current
    // The framing effect is keyed on this Boolean rather than on the location, so it runs again
    // when a fix appears or disappears, not on every position update.
    val hasLocation = location != null
    // Once both the truck and the route are known, the camera frames them together, unless the
    // user has already taken over the map.
    LaunchedEffect(plan, hasLocation) {
        // Without a location the effect ends at once; its hasLocation key starts it again when the
        // first fix arrives.
        val truck = location ?: return@LaunchedEffect
        // Framing happens only under WHEN_OFFSCREEN, the starting policy. After a drag (NONE) or a
        // recenter (ALWAYS), a newly loaded plan no longer moves the camera to show the whole
        // route.
        if (plan != null && followPolicy == FollowPolicy.WHEN_OFFSCREEN) {
            controller.fitTo(fitPointsFor(LatLng(truck.latitude, truck.longitude), plan))
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Live Tracking")
                        Text(
                            "#REQ-$requestId · $label",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                },
                navigationIcon = { IconButton(onClick = onNavigateBack, content = backIconKembali) },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                if (location != null) {
                    LiveTripMap(
                        latitude = location.latitude,
                        longitude = location.longitude,
                        label = label,
                        modifier = Modifier.fillMaxSize(),
                        followPolicy = followPolicy,
                        onUserGesture = { followPolicy = FollowPolicy.NONE },
                        onRecenter = { followPolicy = FollowPolicy.ALWAYS },
                        recenterPadding = PaddingValues(16.dp),
                        route = plan,
                        controller = controller,
                    )
                } else {
                    // In this branch the state is never Live or Stale, so a message is present;
                    // orEmpty only satisfies the non-null String parameter.
                    Text(
                        liveStatusMessage(state).orEmpty(),
                        modifier = Modifier.padding(32.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            // navigationBarsPadding keeps the badge, status line and button above the system
            // navigation bar.
            Surface(tonalElevation = 2.dp, shadowElevation = 6.dp) {
                Column(
                    Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // LiveBadge draws nothing outside Live and Stale, so for those states the
                        // row starts with the status text.
                        LiveBadge(state)
                        Text(
                            liveStatusMessage(state) ?: "Diperbarui ${formatAgeAgo(ageSeconds)}",
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Speed is shown only with a fix, formatted from location.speedMps.
                        if (location != null) {
                            Text(formatSpeedKmh(location.speedMps), style = MaterialTheme.typography.labelLarge)
                        }
                    }
                    (routeState as? RouteState.Unavailable)?.let { unavailable ->
                        Text(
                            routeNoteText(unavailable.note),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    if (location != null) {
                        ArmadaOutlinedButton(
                            onClick = { openInMapsApp(context, location.latitude, location.longitude, label) },
                            modifier = Modifier.fillMaxWidth(),
                            content = bukaPetaButtonContent,
                        )
                    }
                }
            }
        }
    }
}

/** Hands the position to a maps app; without one installed a short toast says so. */
private fun openInMapsApp(context: Context, lat: Double, lng: Double, label: String) {
    try {
        // The intent names no package, so the system picks any installed app that handles the geo
        // URI.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(geoUri(lat, lng, label))))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, "Tidak ada aplikasi peta terpasang", Toast.LENGTH_SHORT).show()
    }
}
