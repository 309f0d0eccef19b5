/*
 * Shows how long a trip has been in operation as an HH:MM:SS card. operationalDuration turns the
 * trip's start and end timestamps into that text. OperationalTripTimer passes it the device time
 * plus the view model's server clock offset. A coroutine refreshes that time each second while the
 * trip is ongoing and the screen is resumed, so each tick recomposes the card.
 */
package com.qualevio.armada.ui.screens.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.ui.components.ArmadaCard
import com.qualevio.armada.ui.components.parseServerTimestamp
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Returns null, shown as a dash, when the start is missing, the status is neither ongoing nor
 * completed, a completed trip lacks its completion time, or the end precedes the start.
 */
fun operationalDuration(trip: TripItem, nowMillis: Long): String? {
    val startMillis = trip.startedAt?.let { parseServerTimestamp(it) } ?: return null
    // An ongoing trip runs until now; a completed trip ends at its completion time.
    val endMillis = when (trip.status.lowercase().trim()) {
        "ongoing" -> nowMillis
        "completed" -> trip.completedDate?.let { parseServerTimestamp(it) } ?: return null
        else -> return null
    }
    if (endMillis < startMillis) return null
    // Integer division drops sub-second remainders, and hours never wrap at 24, so 90061 seconds
    // formats as 25:01:01.
    val seconds = (endMillis - startMillis) / 1000L
    return "%02d:%02d:%02d".format(
        Locale.US,
        seconds / 3600L,
        seconds / 60L % 60L,
        seconds % 60L
    )
}

@Composable
fun OperationalTripTimer(
    trip: TripItem,
    viewModel: LiveTrackingViewModel = hiltViewModel()
) {
    val serverClockOffsetMs by viewModel.serverTimeOffsetMs.collectAsStateWithLifecycle()
    // Only an ongoing trip advances locally; other states are derived from timestamps.
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    // Only the ticker below updates this; completed trips never read it for their end time.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }

    // Keyed on status so the ticker starts or stops when the trip changes state; repeatOnLifecycle
    // cancels the loop below RESUMED and restarts it on resume.
    LaunchedEffect(lifecycle, trip.status) {
        if (trip.status.lowercase().trim() != "ongoing") return@LaunchedEffect
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            while (true) {
                // Tick once per second while the screen is resumed.
                now = System.currentTimeMillis()
                delay(1_000L)
            }
        }
    }

    // The server offset corrects the device clock for the displayed duration.
    ArmadaCard(Modifier.fillMaxWidth()) {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("Durasi operasional", style = MaterialTheme.typography.labelLarge)
            // For an ongoing trip started at 10:00:00 with a corrected now of 10:01:05, this shows
            // 00:01:05.
            Text(
                operationalDuration(trip, now + serverClockOffsetMs) ?: "—",
                style = MaterialTheme.typography.headlineMedium
            )
            Text(
                "Berangkat: ${shortTripDate(trip.startedAt) ?: "—"} WIB",
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
