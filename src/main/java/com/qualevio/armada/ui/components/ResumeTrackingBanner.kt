/*
 * Reconnects the location tracking service to the current trip when the service's published state
 * shows it is not tracking that trip. The service's two state flows feed shouldResumeTracking. A
 * location gate decides whether the service can be started, and once the gate is ready it starts
 * the service for this trip. Starts happen through a keyed effect, a check on each return to the
 * foreground, and a retry button.
 */
package com.qualevio.armada.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualevio.armada.service.tracking.LocationTrackingService

@Composable
fun ResumeTrackingBanner(
    role: String?,
    activeTripId: Int?,
    modifier: Modifier = Modifier,
) {
    // Collecting these flows as state recomposes the banner whenever tracking starts, stops or
    // switches trip, so needsResume stays current.
    val isTracking by LocationTrackingService.isTracking.collectAsState()
    val serviceActiveTripId by LocationTrackingService.activeTripId.collectAsState()
    val needsResume = shouldResumeTracking(role, activeTripId, isTracking, serviceActiveTripId)

    // Saveable, so it survives configuration changes, while lastAttemptedTripId below uses plain
    // remember and resets when the composition is recreated.
    var startRequested by rememberSaveable { mutableStateOf(false) }
    var lastAttemptedTripId by remember { mutableStateOf<Int?>(null) }
    // Bumped on resume to re-check the gate.
    var refreshTick by remember { mutableIntStateOf(0) }
    val context = LocalContext.current

    val gate = rememberLocationGate(
        texts = ResumeGateTexts,
        onReady = {
            if (activeTripId != null &&
                (!LocationTrackingService.isTracking.value ||
                    LocationTrackingService.activeTripId.value != activeTripId)
            ) {
                try {
                    LocationTrackingService.startService(context, activeTripId)
                } catch (_: Exception) {
                    // Start failures are ignored.
                }
            }
        },
    )

    // Auto-resume once when the gate allows it.
    LaunchedEffect(needsResume, activeTripId) {
        if (needsResume && shouldAutoResumeTracking(
                gate.current(), activeTripId, lastAttemptedTripId, startRequested
            )
        ) {
            // Both values are recorded before gate.run so that shouldAutoResumeTracking receives
            // this attempt the next time the effect runs for a changed key.
            lastAttemptedTripId = activeTripId
            startRequested = true
            gate.run()
        }
    }

    // Runs on each return to the foreground and does not consult lastAttemptedTripId, so it can
    // start again for a trip that was already attempted once.
    RefreshOnResume {
        refreshTick += 1
        // Resume tracking once the gate is ready.
        if (needsResume && gate.current() == StartGate.READY) {
            gate.run()
        }
    }

    // The effect and the resume callback are registered before this return, so they stay active
    // even while nothing is drawn.
    if (!needsResume || activeTripId == null) return

    // Reading the state here makes this scope recompose when the counter changes, so
    // gate.current() below is evaluated again after the app returns to the foreground.
    refreshTick // establish a recomposition dependency for the on-resume re-check

    val startStatus = gate.current()
    // Every status other than READY counts as an error and switches the surface colors, the title,
    // the body and the button colors.
    val isError = startStatus != StartGate.READY

    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        color = if (isError) MaterialTheme.colorScheme.errorContainer
        else MaterialTheme.colorScheme.secondaryContainer,
        contentColor = if (isError) MaterialTheme.colorScheme.onErrorContainer
        else MaterialTheme.colorScheme.onSecondaryContainer,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Icon(
                    imageVector = Icons.Filled.Warning,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                )
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        text = if (isError) resumeBannerTitle() else "Menghubungkan lokasi perjalanan",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Text(
                        text = if (isError) {
                            RESUME_BANNER_BODY
                        } else {
                            "Izin lokasi dan GPS aktif. Menyambungkan pelacakan perjalanan."
                        },
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The extra line appears only when the gate supplies a non-null message.
                    gate.message?.let {
                        Text(
                            text = it,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
            // The button calls gate.run directly, the same path the automatic attempts use, so a
            // tap ends in the same onReady start check.
            Button(
                onClick = gate.run,
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isError) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.primary,
                    contentColor = if (isError) MaterialTheme.colorScheme.onError
                    else MaterialTheme.colorScheme.onPrimary,
                ),
            ) {
                Text(
                    text = resumeActionLabel(startStatus) ?: "Coba Sambungkan Lokasi",
                )
            }
        }
    }
}
