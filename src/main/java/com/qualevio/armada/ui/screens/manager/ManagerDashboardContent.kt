/*
 * Builds the manager's dashboard from one loaded summary: a KPI grid, a collapsible list of
 * running trips, a recap card with a range picker, and an entry to the fleet map. The summary
 * comes from DashboardSummaryViewModel. It is reloaded on resume, on pull-to-refresh and on retry,
 * each with its own flags. The list's open state is read from and written back to
 * ManagerDashboardViewModel. The chosen recap range and a minute clock live only in this
 * composition. A change to either one only recomposes the cards; it does not reload anything.
 */
package com.qualevio.armada.ui.screens.manager

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.qualevio.armada.data.model.DashboardKpis
import com.qualevio.armada.data.model.DashboardRecap
import com.qualevio.armada.data.model.DashboardRunningTrip
import com.qualevio.armada.ui.components.ArmadaCard
import com.qualevio.armada.ui.components.ArmadaFilterChip
import com.qualevio.armada.ui.components.PullToRefreshContainer
import com.qualevio.armada.ui.components.RefreshOnResume
import com.qualevio.armada.ui.screens.dashboard.DashboardSummarySection
import com.qualevio.armada.ui.screens.dashboard.DashboardSummaryViewModel
import com.qualevio.armada.ui.screens.dashboard.FleetMapCard
import com.qualevio.armada.ui.screens.dashboard.KpiGrid
import com.qualevio.armada.ui.theme.MonoCaptionStyle

/**
 * Manager overview: KPIs, the running trips ("Sedang jalan (N)", collapsible, kept through
 * [ManagerDashboardViewModel]), the recap by range and the way to the fleet map.
 */
@Composable
fun ManagerDashboardContent(
    onOpenTripDetail: (Int) -> Unit,
    onOpenFleetMap: () -> Unit,
    viewModel: ManagerDashboardViewModel = hiltViewModel(),
    summaryViewModel: DashboardSummaryViewModel = hiltViewModel(),
) {
    // Drives both the pull-to-refresh indicator and whatever DashboardSummarySection shows for
    // loading, error or content.
    val summaryState by summaryViewModel.uiState.collectAsState()
    val expanded by viewModel.expanded.collectAsState()
    // Saved with rememberSaveable so the chosen range survives recreation. Switching ranges only
    // picks another period out of the recap already loaded.
    var range by rememberSaveable { mutableStateOf(DEFAULT_RECAP_RANGE) }
    // Running times are labelled against this clock, which ticks once a minute.
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on Unit, so a single ticking coroutine lives as long as this composition and is
    // cancelled with it; each write to now recomposes whatever reads longValue.
    LaunchedEffect(Unit) { tickMinuteClock(now) }

    // The silent reload on resume is kept apart from the forced reload on pull and the
    // default-argument reload behind Retry below.
    RefreshOnResume { summaryViewModel.load(silent = true) }

    PullToRefreshContainer(
        isRefreshing = summaryState.isRefreshing,
        onRefresh = { summaryViewModel.load(forceRefresh = true) },
        modifier = Modifier.fillMaxSize(),
    ) {
        // verticalScroll lets the cards scroll when they are taller than the screen.
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            DashboardSummarySection(
                uiState = summaryState,
                onRetry = { summaryViewModel.load() },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            ) { summary ->
                KpiGrid(summary.kpis ?: DashboardKpis())
                // A summary without runningTrips is treated as an empty list, so the header then
                // counts 0 and an opened list shows no rows.
                RunningTripsCard(
                    trips = summary.runningTrips.orEmpty(),
                    expanded = expanded,
                    onToggle = { viewModel.setExpanded(!expanded) },
                    nowMillis = now.longValue,
                    onOpenTripDetail = onOpenTripDetail,
                )
                RecapCard(summary.recap, range, onRangeChange = { range = it })
                // When kpis is missing, the map card is told 0 ongoing trips.
                FleetMapCard(ongoing = summary.kpis?.ongoingNow ?: 0, onClick = onOpenFleetMap)
            }
        }
    }
}

/**
 * Header row plus, when expanded, one tappable row per trip. Each row shows a pin, plate and
 * driver, route and, when there is one, how long the trip has run.
 */
@Composable
private fun RunningTripsCard(
    trips: List<DashboardRunningTrip>,
    expanded: Boolean,
    onToggle: () -> Unit,
    nowMillis: Long,
    onOpenTripDetail: (Int) -> Unit,
) {
    // Pins are keyed by requestId and recomputed only when a trips list that is not equal to the
    // previous one arrives, not on every minute tick.
    val pins = remember(trips) { pinNumbers(trips) }
    ArmadaCard(modifier = Modifier.fillMaxWidth()) {
        // The whole header row, padding included, toggles the list, since clickable comes before
        // padding.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(runningHeader(trips.size), style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
            Icon(
                imageVector = if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                contentDescription = if (expanded) "Tutup daftar" else "Buka daftar",
            )
        }
        // When collapsed, only the header and its count are drawn.
        if (expanded) {
            trips.forEach { trip ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onOpenTripDetail(trip.requestId) }
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("#${pins[trip.requestId]}", style = MonoCaptionStyle, color = MaterialTheme.colorScheme.primary)
                    Column(modifier = Modifier.weight(1f)) {
                        // A blank plate is shown as "-"; the driver name is shown as it comes.
                        Text(
                            "${trip.platNo.ifBlank { "-" }} · ${trip.driverName}",
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            "${trip.originName} → ${trip.destinationName}",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // When runningSince gives null, the row simply has no time label.
                    runningSince(trip.startedAt, nowMillis)?.let {
                        Text(it, style = MonoCaptionStyle, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
}

/**
 * Recap for the selected range. The chips change only the range passed in; the period is looked up
 * again from the same recap on each composition.
 */
@Composable
private fun RecapCard(recap: DashboardRecap?, range: RecapRange, onRangeChange: (RecapRange) -> Unit) {
    // A null period, whether from a missing recap or a range it lacks, leads to the "Belum ada
    // data" branch.
    val period = recapFor(recap, range)
    ArmadaCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Rekap", style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per RecapRange entry in declaration order; only the chip equal to range
                // is selected.
                RecapRange.entries.forEach { option ->
                    ArmadaFilterChip(selected = option == range, onClick = { onRangeChange(option) }, label = option.label)
                }
            }
            if (period == null) {
                Text("Belum ada data", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                Text("${period.total} trip · ${period.completed} selesai", style = MaterialTheme.typography.bodyLarge)
                // If deltaLabel gives null, the comparison line with the previous total is left
                // out.
                deltaLabel(period.deltaPct)?.let {
                    Text("$it vs periode sebelumnya (${period.prevTotal})", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // The top-driver block is hidden when the list is empty; drivers are shown in the
                // order given.
                if (period.topDrivers.isNotEmpty()) {
                    Text("Driver teratas", style = MaterialTheme.typography.labelMedium)
                    period.topDrivers.forEach { driver ->
                        Row(modifier = Modifier.fillMaxWidth()) {
                            Text(driver.driverName, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                            Text("${driver.count} trip", style = MonoCaptionStyle)
                        }
                    }
                }
            }
        }
    }
}
