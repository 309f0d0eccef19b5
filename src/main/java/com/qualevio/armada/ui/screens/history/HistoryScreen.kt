/*
 * Shows a driver's or passenger's trip history as a day-grouped list with search, four filter
 * sheets, a result banner and pull-to-refresh. All filter values live in the Hilt-provided view
 * model's state; the screen only keeps which sheet or search bar is open and sends each choice
 * back through the view model's setters. Each sheet previews option counts by re-running
 * applyHistoryFilters over all trips with one filter swapped. The custom range picker works in
 * UTC-midnight millis while filters hold local-midnight millis, so the two converters at the end
 * map between them by calendar date.
 */
package com.qualevio.armada.ui.screens.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.qualevio.armada.ui.components.EmptyState
import com.qualevio.armada.ui.components.ErrorState
import com.qualevio.armada.ui.components.InfoBanner
import com.qualevio.armada.ui.components.PullToRefreshContainer
import com.qualevio.armada.ui.components.RefreshOnResume
import com.qualevio.armada.ui.components.ScreenHeader
import com.qualevio.armada.ui.components.SkeletonList
import com.qualevio.armada.ui.components.TripCardCompact
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Composable
fun HistoryScreen(
    onOpenTripDetail: (requestId: Int) -> Unit,
    showDetour: Boolean = true,
    driverView: Boolean = false,
    viewModel: HistoryViewModel = hiltViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, so state emitted in the background
    // is picked up on return.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val filters = uiState.filters
    // Because filters is the key, any filter change recomputes this from the query: a blank query
    // hides the search bar and a non-blank one shows it.
    var showSearchInput by rememberSaveable(filters) { mutableStateOf(filters.query.isNotBlank()) }
    var showStatusSheet by remember { mutableStateOf(false) }
    var showDateSheet by remember { mutableStateOf(false) }
    var showOriginSheet by remember { mutableStateOf(false) }
    var showDestinationSheet by remember { mutableStateOf(false) }
    var showDateRangeSheet by remember { mutableStateOf(false) }
    // Remembered so one formatter serves every recomposition; the pattern gives day, short month
    // name and two-digit year in the device locale.
    val rangeLabelFmt = remember { SimpleDateFormat("d MMM yy", Locale.getDefault()) }
    // A resume reload is a full load, while pull-to-refresh passes isRefresh so only the refresh
    // indicator shows.
    RefreshOnResume(onResume = { viewModel.loadHistory() })

    // Only a custom range gets its own label. A missing bound prints "...", and equal bounds
    // collapse to one date, so a single-day range reads as one day rather than "X – X".
    val customRangeLabel = if (filters.datePreset == null && filters.hasDateFilter) {
        val start = filters.startDateMillis?.let { rangeLabelFmt.format(Date(it)) } ?: "..."
        val end = filters.endDateMillis?.let { rangeLabelFmt.format(Date(it)) } ?: "..."
        if (start == end) start else "$start – $end"
    } else null
    // Fallback order: preset label, then custom range label, then the plain "Tanggal" caption when
    // no date filter is set.
    val dateFilterLabel = filters.datePreset?.label ?: customRangeLabel ?: "Tanggal"

    Column(modifier = Modifier.fillMaxSize()) {
        if (showSearchInput) {
            HistorySearchBar(
                query = filters.query,
                onQueryChange = viewModel::setQuery,
                onClose = {
                    viewModel.setQuery("")
                    showSearchInput = false
                }
            )
        } else {
            ScreenHeader(
                title = "Riwayat",
                actions = {
                    IconButton(onClick = { showSearchInput = true }) {
                        Icon(Icons.Filled.Search, contentDescription = "Cari")
                    }
                }
            )
        }

        HistoryFilterBar(
            filters = filters,
            dateLabel = dateFilterLabel,
            onStatusClick = { showStatusSheet = true },
            onDateClick = { showDateSheet = true },
            onOriginClick = { showOriginSheet = true },
            onDestinationClick = { showDestinationSheet = true },
            onReset = viewModel::resetFilters,
            driverView = driverView,
            modifier = Modifier
                .padding(start = 16.dp, end = 16.dp, bottom = 8.dp)
        )

        // The count banner waits until loading ends without error, so it never reports counts for
        // a stale or failed list.
        if (filters.isActive && !uiState.isLoading && uiState.errorMessage == null) {
            InfoBanner(
                text = historyBannerText(uiState.filteredTrips.size, uiState.allTrips.size),
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp, bottom = 8.dp)
            )
        }

        // weight(1f) lets the list take whatever height remains below the header, filter bar and
        // banner.
        PullToRefreshContainer(
            isRefreshing = uiState.isRefreshing,
            onRefresh = { viewModel.loadHistory(isRefresh = true) },
            modifier = Modifier.weight(1f)
        ) {
            // Branch order matters: loading wins over an error, and an error wins over the empty
            // message.
            when {
                uiState.isLoading -> SkeletonList()
                // The non-null assertion relies on the branch condition just above reading the
                // same state; retry is a full load, not a refresh.
                uiState.errorMessage != null -> ErrorState(uiState.errorMessage!!, onRetry = { viewModel.loadHistory() })
                uiState.filteredTrips.isEmpty() -> EmptyState(
                    Icons.Filled.Search,
                    "Tidak ada riwayat perjalanan"
                )

                else -> {
                    val trips = uiState.filteredTrips
                    // Keyed on the trip list, so today's key is only recomputed when trips change,
                    // not when the clock passes midnight.
                    val todayKey = remember(trips) { todayKeyWib() }
                    val grouped = remember(trips) { groupTripsByDate(trips) }
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Each group emits one header item and then its trips. The "date-" string
                        // keys stay apart from the integer requestId keys, letting the list keep
                        // items stable across reloads.
                        grouped.forEach { group ->
                            item(key = "date-${group.dateKey}") {
                                DateHeader(label = dateGroupLabel(group.dateKey, todayKey))
                            }
                            items(group.trips, key = { it.requestId }) { trip ->
                                TripCardCompact(
                                    trip = trip,
                                    onClick = { onOpenTripDetail(trip.requestId) },
                                    showDetour = showDetour,
                                    driverView = driverView
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Each status option's count comes from swapping that status into the current filters and
    // filtering all trips, so the other active filters still apply to the preview.
    if (showStatusSheet) {
        StatusFilterSheet(
            selected = filters.status,
            countFor = { status ->
                applyHistoryFilters(uiState.allTrips, filters.copy(status = status)).size
            },
            onSelect = viewModel::setStatus,
            onDismiss = { showStatusSheet = false },
            driverView = driverView
        )
    }

    if (showOriginSheet) {
        // Options come from all trips, not the filtered ones, so picking an origin does not shrink
        // the list of choices; they are rebuilt only when the full trip list changes.
        val options = remember(uiState.allTrips) { historyOriginOptions(uiState.allTrips) }
        LocationFilterSheet(
            title = "Filter Asal",
            allLabel = "Semua asal",
            options = options,
            selected = filters.origin,
            onSelect = viewModel::setOrigin,
            onDismiss = { showOriginSheet = false },
            countFor = { name ->
                applyHistoryFilters(uiState.allTrips, filters.copy(origin = name)).size
            }
        )
    }

    if (showDestinationSheet) {
        val options = remember(uiState.allTrips) { historyDestinationOptions(uiState.allTrips) }
        LocationFilterSheet(
            title = "Filter Tujuan",
            allLabel = "Semua tujuan",
            options = options,
            selected = filters.destination,
            onSelect = viewModel::setDestination,
            onDismiss = { showDestinationSheet = false },
            countFor = { name ->
                applyHistoryFilters(uiState.allTrips, filters.copy(destination = name)).size
            }
        )
    }

    // Choosing a custom range only opens the range sheet; closing the date sheet is left to its
    // own onDismiss.
    if (showDateSheet) {
        DateFilterSheet(
            filters = filters,
            customRangeLabel = customRangeLabel,
            onSelectAll = { viewModel.setDatePreset(null) },
            onSelectPreset = viewModel::setDatePreset,
            onPickCustom = { showDateRangeSheet = true },
            onDismiss = { showDateSheet = false }
        )
    }

    if (showDateRangeSheet) {
        // With a preset active the picker opens empty; otherwise it is seeded with the stored
        // custom bounds, converted to the UTC midnights the picker expects.
        val initialStartSelection = if (filters.datePreset != null) null else filters.startDateMillis
        val initialEndSelection = if (filters.datePreset != null) null else filters.endDateMillis
        // onApply converts both picked UTC midnights back to local midnights before storing them,
        // then closes the sheet.
        HistoryDateRangeSheet(
            initialStartUtcMillis = initialStartSelection?.let { localMidnightToUtcMidnight(it) },
            initialEndUtcMillis = initialEndSelection?.let { localMidnightToUtcMidnight(it) },
            onApply = { startUtc, endUtc ->
                viewModel.setDateRange(
                    utcMidnightToLocalMidnight(startUtc),
                    utcMidnightToLocalMidnight(endUtc)
                )
                showDateRangeSheet = false
            },
            onDismiss = { showDateRangeSheet = false }
        )
    }
}

/**
 * Day label shown above each group's trip cards, slightly inset from them.
 */
@Composable
private fun DateHeader(label: String) {
    Text(
        text = label,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(start = 4.dp, top = 8.dp)
    )
}

/**
 * Reads the calendar date as seen in UTC and returns 00:00 of that same date in the device zone.
 * In a UTC+7 zone, an input at a UTC midnight comes back 25,200,000 ms earlier, at that date's
 * local midnight.
 */
private fun utcMidnightToLocalMidnight(utcMillis: Long): Long {
    val utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    utcCal.timeInMillis = utcMillis
    val localCal = Calendar.getInstance()
    // clear() zeroes the time fields; without it the hour, minute, second and millisecond of the
    // current time would survive set(), which only touches year, month and day.
    localCal.clear()
    localCal.set(
        utcCal.get(Calendar.YEAR),
        utcCal.get(Calendar.MONTH),
        utcCal.get(Calendar.DAY_OF_MONTH)
    )
    return localCal.timeInMillis
}

/**
 * Inverse of the converter above: reads the local calendar date and returns that date's UTC
 * midnight. In UTC+7 a local midnight comes back 25,200,000 ms later, so a midnight value survives
 * the round trip unchanged.
 */
private fun localMidnightToUtcMidnight(localMillis: Long): Long {
    val localCal = Calendar.getInstance()
    localCal.timeInMillis = localMillis
    val utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    // Cleared for the same reason as above, so the result lands exactly on 00:00:00.000 UTC.
    utcCal.clear()
    utcCal.set(
        localCal.get(Calendar.YEAR),
        localCal.get(Calendar.MONTH),
        localCal.get(Calendar.DAY_OF_MONTH)
    )
    return utcCal.timeInMillis
}
