/*
 * Draws FleetMapViewModel's snapshot on a TruckMapView. Only the Ready state yields trucks, and
 * every other state leaves the map empty. Trucks become TruckMarkers, and a selected id, saved
 * across recreation, is resolved against the current list to pick the truck for the bottom card.
 * One controller is shared by the top-bar fit action and marker taps, which fly to the tapped
 * truck. A status message from fleetStatusMessage, when there is one, overlays the map centre.
 */
package com.qualevio.armada.ui.screens.fleet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.FitScreen
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.qualevio.armada.data.tracking.FleetMapState
import com.qualevio.armada.data.tracking.FleetTruckStatus
import com.qualevio.armada.data.tracking.LiveTrackingState
import com.qualevio.armada.ui.components.ArmadaButton
import com.qualevio.armada.ui.components.ArmadaOutlinedButton
import com.qualevio.armada.ui.components.ButtonHeightCompact
import com.qualevio.armada.ui.components.TruckMapView
import com.qualevio.armada.ui.components.TruckMarker
import com.qualevio.armada.ui.components.rememberTruckMapController
import com.qualevio.armada.ui.screens.detail.LiveBadge
import com.qualevio.armada.ui.screens.detail.formatAgeAgo
import com.qualevio.armada.ui.theme.MonoTextStyle

/**
 * Live fleet map for admin, PIC and manager: every truck with a live position, stale ones dimmed.
 * Tapping a truck selects it and flies to it; its card opens the trip detail or its live map.
 */
@Composable
fun FleetMapScreen(
    onNavigateBack: () -> Unit,
    onNavigateToDetail: (Int) -> Unit,
    onNavigateToLive: (Int) -> Unit,
    viewModel: FleetMapViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so the screen stops receiving snapshots while it is not at
    // least STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Any non-Ready state gives an empty list, so there are no markers and the summary is built
    // from zero trucks.
    val trucks = (state as? FleetMapState.Ready)?.trucks.orEmpty()
    // The same controller goes to TruckMapView and to the fit-all button, so both act on one map.
    val controller = rememberTruckMapController()
    // Only the request id is saved, so after recreation the truck is looked up again in the fresh
    // list.
    var selectedId by rememberSaveable { mutableStateOf<Int?>(null) }
    // The marker list is rebuilt only when the trucks list changes. The label falls back to the
    // request id, so a blank plate on request 42 is labelled "#42", and stale trucks are dimmed.
    val markers = remember(trucks) {
        trucks.map {
            TruckMarker(it.truck.requestId, it.truck.location.latitude, it.truck.location.longitude,
                it.truck.location.platNo.ifBlank { "#${it.truck.requestId}" }, dimmed = it.isStale)
        }
    }
    // A selected truck that left the snapshot simply shows no card.
    val selected = resolveSelection(selectedId, trucks)

    // The map fills the padded content area, and the overlay and card are stacked on top of it
    // inside the Box.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Peta Armada")
                        // The subtitle summary is recomputed from the current trucks list, empty
                        // when the state is not Ready.
                        Text(
                            fleetSummaryText(trucks),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali")
                    }
                },
                actions = {
                    IconButton(onClick = { controller.fitAll() }) {
                        // Asks the shared controller to frame every marker.
                        Icon(imageVector = Icons.Default.FitScreen, contentDescription = "Tampilkan semua armada")
                    }
                },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // selectedId is passed in so the map can mark the chosen truck. A marker tap sets it
            // and flies to that id, and a tap on empty map clears it, which hides the card.
            TruckMapView(
                markers = markers,
                modifier = Modifier.fillMaxSize(),
                controller = controller,
                selectedId = selectedId,
                showLabels = true,
                onMarkerClick = { id ->
                    selectedId = id
                    controller.flyTo(id)
                },
                onMapTap = { selectedId = null },
            )
            // This is drawn after the map within the Box, so it sits above it, centred.
            fleetStatusMessage(state)?.let { message ->
                Surface(
                    modifier = Modifier.align(Alignment.Center).padding(32.dp),
                    shape = MaterialTheme.shapes.medium,
                    tonalElevation = 2.dp,
                ) {
                    Text(message, modifier = Modifier.padding(16.dp), textAlign = TextAlign.Center)
                }
            }
            // Both actions navigate with the truck's request id. Detail opens the trip, and Fokus
            // opens its live map.
            selected?.let { truck ->
                SelectedTruckCard(
                    truck = truck,
                    onDetail = { onNavigateToDetail(truck.truck.requestId) },
                    onFocus = { onNavigateToLive(truck.truck.requestId) },
                    modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
                )
            }
        }
    }
}

/**
 * Bottom card for the selected truck, showing plate, live badge, optional driver and route lines,
 * and the last-update age.
 */
@Composable
private fun SelectedTruckCard(
    truck: FleetTruckStatus,
    onDetail: () -> Unit,
    onFocus: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only Live and Stale carry an age. Every other state gives null, which formatAgeAgo receives
    // as is.
    val age = when (val s = truck.state) {
        is LiveTrackingState.Live -> s.ageSeconds
        is LiveTrackingState.Stale -> s.ageSeconds
        else -> null
    }
    Surface(modifier = modifier.fillMaxWidth(), shape = MaterialTheme.shapes.large, tonalElevation = 3.dp, shadowElevation = 6.dp) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The weighted plate text takes the free width, which keeps the badge at the row's
            // end.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    truck.truck.location.platNo.ifBlank { "#${truck.truck.requestId}" },
                    style = MonoTextStyle,
                    modifier = Modifier.weight(1f),
                )
                LiveBadge(truck.state)
            }
            // The driver and route lines are left out when blank.
            if (truck.truck.driverName.isNotBlank()) {
                Text(truck.truck.driverName, style = MaterialTheme.typography.bodyMedium)
            }
            if (truck.truck.route.isNotBlank()) {
                Text(truck.truck.route, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Text(
                "Diperbarui ${formatAgeAgo(age)}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Equal weights give the two buttons the same width.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ArmadaOutlinedButton(onClick = onDetail, minHeight = ButtonHeightCompact, modifier = Modifier.weight(1f)) {
                    Text("Detail Trip")
                }
                ArmadaButton(onClick = onFocus, minHeight = ButtonHeightCompact, modifier = Modifier.weight(1f)) {
                    Text("Fokus")
                }
            }
        }
    }
}
