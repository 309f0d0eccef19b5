/*
 * Renders the compact live-tracking card for one request from the LiveTrackingViewModel state
 * flow, and defines helpers that LiveMapScreen uses too. The state decides the body: Connecting
 * shows a placeholder with a spinner, Waiting and Unavailable a plain placeholder, Live a map with
 * its update age, and Stale the same map with a lost-signal note in the error colour. The badge
 * and the expand button appear only for Live and Stale. LiveBadge, liveStatusMessage and
 * formatAgeAgo are internal, so both screens show the same labels and messages.
 */
package com.qualevio.armada.ui.screens.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.qualevio.armada.data.tracking.LiveLocation
import com.qualevio.armada.data.tracking.LiveTrackingState
import com.qualevio.armada.ui.components.ArmadaCard
import com.qualevio.armada.ui.components.LiveDot
import com.qualevio.armada.ui.components.LiveTripMap
import com.qualevio.armada.ui.theme.AppIcons
import com.qualevio.armada.ui.theme.LiveGreen

/**
 * Live driver-tracking card on a request's detail screen: a map with the truck pin when a GPS
 * fix is available, or a placeholder describing the current phase.
 */
@Composable
fun LiveTrackingCard(
    requestId: Int,
    onExpand: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: LiveTrackingViewModel = hiltViewModel(),
) {
    val state by viewModel.stateFor(requestId).collectAsStateWithLifecycle()
    // Checked with is, so any Live or Stale value counts, whatever its location or age; only those
    // two states offer the full-screen map through onExpand.
    val expandable = state is LiveTrackingState.Live || state is LiveTrackingState.Stale

    ArmadaCard(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Live Tracking", style = MaterialTheme.typography.titleMedium)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    LiveBadge(state)
                    if (expandable) {
                        IconButton(
                            onClick = onExpand,
                            modifier = Modifier.size(32.dp),
                        ) {
                            Icon(
                                AppIcons.expand,
                                contentDescription = "Lihat peta live tracking layar penuh",
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }

            when (val s = state) {
                // Only Connecting adds the spinner; Waiting and Unavailable show static text.
                LiveTrackingState.Connecting -> Placeholder(liveStatusMessage(s).orEmpty(), loading = true)
                LiveTrackingState.Waiting, LiveTrackingState.Unavailable -> Placeholder(liveStatusMessage(s).orEmpty())
                is LiveTrackingState.Live -> {
                    TruckMap(s.location)
                    Text(
                        "Diperbarui ${formatAgeAgo(s.ageSeconds)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                is LiveTrackingState.Stale -> {
                    TruckMap(s.location)
                    // Stale keeps the last known map, but the caption turns to the error colour;
                    // with ageSeconds 150 it ends "Terakhir terlihat 2 menit lalu."
                    Text(
                        "Sinyal driver terputus. Terakhir terlihat ${formatAgeAgo(s.ageSeconds)}.",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    }
}

// Height of the live map frame.
private val MapHeight = 220.dp

/**
 * Fixed-height, rounded map of a single fix; unlike the full-screen map it gets no route, follow
 * policy or controller, and a blank plate falls back to "Armada".
 */
@Composable
private fun TruckMap(location: LiveLocation) {
    LiveTripMap(
        latitude = location.latitude,
        longitude = location.longitude,
        label = location.platNo.ifBlank { "Armada" },
        modifier = Modifier
            .fillMaxWidth()
            .height(MapHeight)
            .clip(RoundedCornerShape(12.dp)),
    )
}

/**
 * The box has a fixed 96dp height whatever its message; loading adds an 18dp spinner before the
 * text.
 */
@Composable
private fun Placeholder(message: String, loading: Boolean = false) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(96.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceContainer),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            }
            Text(
                message,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * For any state other than Live and Stale the else branch returns before a Surface is emitted, so
 * nothing is drawn. The pill background is the label colour at 12% alpha, and only Live makes the
 * dot pulse.
 */
@Composable
internal fun LiveBadge(state: LiveTrackingState) {
    val (label, color) = when (state) {
        is LiveTrackingState.Live -> "LIVE" to LiveGreen
        is LiveTrackingState.Stale -> "TERPUTUS" to MaterialTheme.colorScheme.error
        else -> return
    }
    Surface(shape = CircleShape, color = color.copy(alpha = 0.12f)) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LiveDot(color, pulsing = state is LiveTrackingState.Live)
            Text(label, color = color, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** Status-aware message for states without a fix (null for Live/Stale, which draw the map). */
internal fun liveStatusMessage(state: LiveTrackingState): String? = when (state) {
    LiveTrackingState.Connecting -> "Menghubungkan ke pelacakan…"
    LiveTrackingState.Waiting -> "Menunggu sinyal GPS dari driver…"
    LiveTrackingState.Unavailable -> "Live tracking belum tersedia saat ini. Coba buka ulang halaman ini."
    is LiveTrackingState.Live, is LiveTrackingState.Stale -> null
}

/** Human-readable fix age ("Diperbarui X lalu"). */
internal fun formatAgeAgo(seconds: Int?): String = when {
    // A null age reads as an unknown time instead of a number.
    seconds == null -> "waktu tidak diketahui"
    // Integer division truncates: 59 gives "59 detik lalu", 150 gives "2 menit lalu", 7199 gives
    // "1 jam lalu". A negative value falls into the seconds branch.
    seconds < 60 -> "$seconds detik lalu"
    seconds < 3600 -> "${seconds / 60} menit lalu"
    else -> "${seconds / 3600} jam lalu"
}
