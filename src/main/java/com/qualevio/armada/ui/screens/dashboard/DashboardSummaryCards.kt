package com.qualevio.armada.ui.screens.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualevio.armada.data.model.AvailabilityGroup
import com.qualevio.armada.data.model.DashboardKpis
import com.qualevio.armada.data.model.DashboardRunningTrip
import com.qualevio.armada.data.model.DashboardSummary
import com.qualevio.armada.ui.components.ArmadaCard
import com.qualevio.armada.ui.screens.manager.deltaLabel
import com.qualevio.armada.ui.theme.KpiTextStyle
import com.qualevio.armada.ui.theme.MonoCaptionStyle

/**
 * Summary panel above a dashboard list. A loaded summary is shown even while a reload runs or
 * after a later failure; without one, loading shows a bar and an error shows its message with a
 * retry button.
 */
@Composable
fun DashboardSummarySection(
    uiState: DashboardSummaryUiState,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (DashboardSummary) -> Unit,
) {
    val summary = uiState.summary
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        when {
            summary != null -> content(summary)
            uiState.isLoading -> LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            uiState.errorMessage != null -> ArmadaCard(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = uiState.errorMessage,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.weight(1f),
                    )
                    TextButton(onClick = onRetry) {
                        Text("Coba lagi")
                    }
                }
            }
        }
    }
}

/** Admin summary: the KPI tiles, armada and driver availability, and the way to the fleet map. */
@Composable
fun AdminSummaryCards(summary: DashboardSummary, onOpenFleetMap: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        KpiGrid(summary.kpis ?: DashboardKpis())
        summary.availability?.let { availability ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                AvailabilityTile("Armada tersedia", availability.armada, Modifier.weight(1f))
                AvailabilityTile("Driver tersedia", availability.driver, Modifier.weight(1f))
            }
        }
        FleetMapCard(ongoing = summary.kpis?.ongoingNow ?: 0, onClick = onOpenFleetMap)
    }
}

/**
 * PIC summary: what waits for a decision, the decisions of today, the running trips (each opens
 * its trip) and the way to the fleet map.
 */
@Composable
fun PicSummaryCards(
    summary: DashboardSummary,
    onOpenTripDetail: (Int) -> Unit,
    onOpenFleetMap: () -> Unit,
) {
    val kpis = summary.kpis ?: DashboardKpis()
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            KpiTile(
                label = "Menunggu persetujuan",
                value = kpis.waiting.toString(),
                caption = summary.oldestWaitingMinutes?.let { "Terlama $it menit" },
                modifier = Modifier.weight(1f),
            )
            KpiTile(
                label = "Keputusan hari ini",
                value = ((summary.decisions?.approvedToday ?: 0) + (summary.decisions?.declinedToday ?: 0)).toString(),
                caption = summary.decisions?.let { "${it.approvedToday} disetujui · ${it.declinedToday} ditolak" },
                modifier = Modifier.weight(1f),
            )
        }
        val running = summary.runningTrips.orEmpty()
        if (running.isNotEmpty()) {
            ArmadaCard(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(vertical = 8.dp)) {
                    Text(
                        text = "Sedang jalan (${running.size})",
                        style = MaterialTheme.typography.titleSmall,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    )
                    running.forEach { trip ->
                        RunningTripRow(trip, onClick = { onOpenTripDetail(trip.requestId) })
                    }
                }
            }
        }
        FleetMapCard(ongoing = kpis.ongoingNow, onClick = onOpenFleetMap)
    }
}

/** Two rows of two KPI tiles; the month tile carries its delta against the previous month. */
@Composable
internal fun KpiGrid(kpis: DashboardKpis) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            KpiTile("Sedang jalan", kpis.ongoingNow.toString(), modifier = Modifier.weight(1f))
            KpiTile("Menunggu", kpis.waiting.toString(), modifier = Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            KpiTile("Hari ini", kpis.today.toString(), modifier = Modifier.weight(1f))
            KpiTile(
                label = "Bulan ini",
                value = kpis.month.toString(),
                caption = deltaLabel(kpis.monthDeltaPct)?.let { "$it vs bulan lalu" },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
internal fun KpiTile(label: String, value: String, modifier: Modifier = Modifier, caption: String? = null) {
    ArmadaCard(modifier = modifier) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, style = KpiTextStyle, color = MaterialTheme.colorScheme.onSurface)
            if (caption != null) {
                Text(caption, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

@Composable
private fun AvailabilityTile(label: String, group: AvailabilityGroup, modifier: Modifier) {
    KpiTile(
        label = label,
        value = "${group.available}/${group.total}",
        caption = "${group.busy} sedang jalan",
        modifier = modifier,
    )
}

@Composable
internal fun FleetMapCard(ongoing: Int, onClick: () -> Unit) {
    ArmadaCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Icon(Icons.Default.Map, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Column(modifier = Modifier.weight(1f)) {
                Text("Peta Armada", style = MaterialTheme.typography.titleSmall)
                Text(
                    "$ongoing armada sedang jalan",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Buka peta armada")
        }
    }
}

@Composable
private fun RunningTripRow(trip: DashboardRunningTrip, onClick: () -> Unit) {
    TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
        Column(modifier = Modifier.weight(1f)) {
            Text(trip.platNo.ifBlank { "-" }, style = MonoCaptionStyle, color = MaterialTheme.colorScheme.onSurface)
            Text(
                "${trip.originName} → ${trip.destinationName}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, modifier = Modifier.size(18.dp))
    }
}
