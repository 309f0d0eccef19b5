/*
 * Renders the admin dashboard: a summary panel and filter chips above a trip list, driven by two
 * view models whose state flows are collected as Compose state. A single header lambda is drawn in
 * every branch, so the summary cards and filters stay visible while loading, on error and when
 * empty. Resuming the screen and pulling to refresh both reload trips and the summary together;
 * resume passes silent = true and the pull gesture passes forceRefresh = true. A chip's statusKey
 * is mapped back to a TripFilterTab before being handed to the view model.
 */
package com.qualevio.armada.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.qualevio.armada.ui.components.EmptyState
import com.qualevio.armada.ui.components.ErrorState
import com.qualevio.armada.ui.components.FilterChipRow
import com.qualevio.armada.ui.components.PullToRefreshContainer
import com.qualevio.armada.ui.components.RefreshOnResume
import com.qualevio.armada.ui.components.SkeletonList
import com.qualevio.armada.ui.components.TripCardCompact
import com.qualevio.armada.ui.components.appear
import com.qualevio.armada.ui.components.dashboardFilterChips
import com.qualevio.armada.ui.screens.dashboard.AdminSummaryCards
import com.qualevio.armada.ui.screens.dashboard.DashboardSummarySection
import com.qualevio.armada.ui.screens.dashboard.DashboardSummaryViewModel

// Cari tab filter sesuai statusKey; jatuh ke ALL bila tidak ada yang cocok.
private fun tabForKey(key: String): TripFilterTab =
    TripFilterTab.entries.firstOrNull { it.statusKey == key } ?: TripFilterTab.ALL

/**
 * Opening a card passes that trip's requestId to onOpenTripDetail, and tapping the summary cards
 * can call onOpenFleetMap.
 */
@Composable
fun AdminDashboardContent(
    onOpenTripDetail: (Int) -> Unit,
    onOpenFleetMap: () -> Unit,
    viewModel: AdminViewModel = hiltViewModel(),
    summaryViewModel: DashboardSummaryViewModel = hiltViewModel()
) {
    // Every new emission from either flow recomposes this function, which rebuilds the header and
    // picks the branch again.
    val uiState by viewModel.uiState.collectAsState()
    val summaryUi by summaryViewModel.uiState.collectAsState()

    // Panel ringkasan + chip filter, ditampilkan di atas setiap state.
    val header: @Composable () -> Unit = {
        DashboardSummarySection(
            uiState = summaryUi,
            onRetry = { summaryViewModel.load() },
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        ) { data ->
            AdminSummaryCards(data, onOpenFleetMap)
        }
        FilterChipRow(
            items = dashboardFilterChips(),
            selectedKey = uiState.selectedFilter.statusKey,
            onSelect = { key ->
                viewModel.setFilter(tabForKey(key))
            }
        )
    }

    // Muat ulang trip + panel ringkasan saat layar kembali aktif.
    RefreshOnResume {
        // Both reloads run on every resume, trips first and then the summary.
        viewModel.loadTrips(silent = true)
        summaryViewModel.load(silent = true)
    }

    // PTR membungkus SEMUA state (loading/error/empty/list) — tarik-segar aktif walau list kosong/error.
    Column(modifier = Modifier.fillMaxSize()) {
        // weight(1f) lets the container take all the height the Column has left.
        PullToRefreshContainer(
            isRefreshing = uiState.isRefreshing,
            onRefresh = { viewModel.loadTrips(forceRefresh = true); summaryViewModel.load(forceRefresh = true) },
            modifier = Modifier.weight(1f)
        ) {
        // Branch order matters: loading wins over error, and error wins over an empty list, so a
        // failed first load shows the error rather than the empty message.
        when {
            // The skeleton appears only while nothing has been loaded yet; a reload with trips
            // already present skips this branch and keeps showing the current content.
            uiState.isLoading && uiState.trips.isEmpty() -> Column(Modifier.verticalScroll(rememberScrollState())) { header(); SkeletonList(modifier = Modifier.padding(top = 8.dp)) }
            // Retry here reloads only the trips, not the summary panel.
            uiState.errorMessage != null -> Column(Modifier.verticalScroll(rememberScrollState())) { header(); ErrorState(uiState.errorMessage!!, onRetry = { viewModel.loadTrips() }) }
            // Emptiness is judged on filteredTrips, so trips that exist but don't match the chosen
            // filter give the filter-specific message, which names that filter's label.
            uiState.filteredTrips.isEmpty() -> Column(Modifier.verticalScroll(rememberScrollState())) { header(); EmptyState(
                icon = Icons.Filled.LocalShipping,
                title = if (uiState.selectedFilter == TripFilterTab.ALL) {
                    "Tidak ada trip aktif. Trip selesai ada di tab History"
                } else {
                    "Belum ada trip untuk filter \"${uiState.selectedFilter.label}\""
                }
            ) }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 88.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The header is the first lazy item, so it scrolls away together with the
                    // cards.
                    item(key = "summary-header") { header() }
                    // Keys come from requestId, so each card keeps its identity when the list
                    // changes; a repeated requestId in filteredTrips would make LazyColumn throw
                    // on the duplicate key.
                    itemsIndexed(uiState.filteredTrips, key = { _, t -> t.requestId }) { index, trip ->
                        TripCardCompact(modifier = Modifier.padding(horizontal = 16.dp).appear(index), trip = trip, onClick = { onOpenTripDetail(trip.requestId) })
                    }
                }
            }
        }
        }
    }
}
