/*
 * Shows the Pic approval dashboard: a summary section on top, then the trips waiting for a
 * decision, each with approve and decline buttons. PicViewModel owns the waiting list, the action
 * progress and the messages, while DashboardSummaryViewModel owns the summary tiles. Both are
 * reloaded silently on resume and with force flags on pull-to-refresh. Each approve or decline
 * gets a callback that silently reloads the summary. Declining goes through a bottom sheet driven
 * by the local declineTarget state.
 */
package com.qualevio.armada.ui.screens.pic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.ui.components.ArmadaButton
import com.qualevio.armada.ui.components.ArmadaOutlinedButton
import com.qualevio.armada.ui.components.DeclineReasonSheet
import com.qualevio.armada.ui.components.EmptyState
import com.qualevio.armada.ui.components.ErrorState
import com.qualevio.armada.ui.components.PullToRefreshContainer
import com.qualevio.armada.ui.components.RefreshOnResume
import com.qualevio.armada.ui.components.SkeletonList
import com.qualevio.armada.ui.components.TripCardCompact
import com.qualevio.armada.ui.components.appear
import com.qualevio.armada.ui.components.ButtonHeightCompact
import com.qualevio.armada.ui.screens.dashboard.DashboardSummarySection
import com.qualevio.armada.ui.screens.dashboard.DashboardSummaryViewModel
import com.qualevio.armada.ui.screens.dashboard.PicSummaryCards

/**
 * Trip callbacks pass the request id upward, and both view models default to Hilt-provided
 * instances.
 */
@Composable
fun PicDashboardContent(
    onOpenTripDetail: (Int) -> Unit,
    onOpenFleetMap: () -> Unit,
    viewModel: PicViewModel = hiltViewModel(),
    summaryViewModel: DashboardSummaryViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    val summaryState by summaryViewModel.uiState.collectAsState()

    // Both loaders get silent = true here, unlike the pull-to-refresh and retry calls below.
    RefreshOnResume {
        viewModel.loadWaitingTrips(silent = true)
        summaryViewModel.load(silent = true)
    }

    val snackbarHostState = remember { SnackbarHostState() }
    // A non-null value opens the decline sheet at the end of the function; the whole TripItem is
    // kept so the sheet title can show its request id.
    var declineTarget by remember { mutableStateOf<TripItem?>(null) }

    // The effect restarts whenever the message changes; showSnackbar suspends until the snackbar
    // is dismissed, and only then is the message cleared.
    LaunchedEffect(uiState.successMessage) {
        val msg = uiState.successMessage
        if (msg != null) {
            snackbarHostState.showSnackbar(msg)
            viewModel.clearSuccessMessage()
        }
    }
    // An error becomes a snackbar only while trips are listed; with an empty list the full
    // ErrorState branch shows it instead and leaves it uncleared. Keying on isNotEmpty re-runs the
    // effect when a still-set error meets a newly filled list.
    LaunchedEffect(uiState.errorMessage, uiState.waitingTrips.isNotEmpty()) {
        val msg = uiState.errorMessage
        if (msg != null && uiState.waitingTrips.isNotEmpty()) {
            snackbarHostState.showSnackbar(msg)
            viewModel.clearErrorMessage()
        }
    }

    // Summary section shown at the top of every list state (loading, error, empty, content).
    val summaryContent: @Composable () -> Unit = {
        DashboardSummarySection(
            uiState = summaryState,
            onRetry = { summaryViewModel.load() },
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        ) { summary -> PicSummaryCards(summary, onOpenTripDetail = onOpenTripDetail, onOpenFleetMap = onOpenFleetMap) }
    }

    // The refresh container takes the remaining height through weight, so the SnackbarHost below
    // always keeps its own slot at the bottom.
    Column(modifier = Modifier.fillMaxSize()) {
        // A pull reloads the trips with isRefresh and the summary with forceRefresh.
        PullToRefreshContainer(
            isRefreshing = uiState.isRefreshing,
            onRefresh = { viewModel.loadWaitingTrips(isRefresh = true); summaryViewModel.load(forceRefresh = true) },
            modifier = Modifier.weight(1f),
        ) {
        // Branch order matters: the loading and error screens apply only while the list is empty.
        // For example, isLoading true with three trips already loaded falls through to the list.
        when {
            uiState.isLoading && uiState.waitingTrips.isEmpty() -> {
                // These non-lazy states scroll vertically, so the summary plus its placeholder can
                // grow past the screen height.
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    summaryContent()
                    SkeletonList(modifier = Modifier.padding(top = 8.dp))
                }
            }
            uiState.errorMessage != null && uiState.waitingTrips.isEmpty() -> {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    summaryContent()
                    ErrorState(
                        message = uiState.errorMessage!!,
                        onRetry = { viewModel.loadWaitingTrips() }
                    )
                }
            }
            uiState.waitingTrips.isEmpty() -> {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    summaryContent()
                    EmptyState(
                        icon = Icons.Default.LocalShipping,
                        title = "Tidak ada permohonan yang menunggu persetujuan",
                        modifier = Modifier.padding(bottom = 40.dp)
                    )
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 88.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The summary is the first lazy item, under a fixed key, so it scrolls away
                    // with the cards.
                    item(key = "summary-header") { summaryContent() }

                    // Keys are request ids, so cards keep their state when the list changes; a
                    // duplicate requestId would make LazyColumn throw.
                    itemsIndexed(uiState.waitingTrips, key = { _, trip -> trip.requestId }) { index, trip ->
                        val isActing = uiState.isActionLoading && uiState.actionTargetRequestId == trip.requestId
                        // While any action runs, every card's buttons are disabled, but only the
                        // card whose requestId matches actionTargetRequestId shows the progress
                        // text.
                        TripCardCompact(
                            trip = trip,
                            onClick = { onOpenTripDetail(trip.requestId) },
                            modifier = Modifier
                                .padding(horizontal = 16.dp)
                                .appear(index = index),
                            trailing = {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // Approve acts at once, with no confirmation step.
                                    ArmadaButton(
                                        // A decision reloads the summary tiles silently too.
                                        onClick = {
                                            viewModel.approveTrip(trip.requestId) { summaryViewModel.load(silent = true) }
                                        },
                                        enabled = !uiState.isActionLoading,
                                        minHeight = ButtonHeightCompact,
                                        modifier = Modifier.weight(1f),
                                    ) {
                                        Text(if (isActing) "..." else "Setuju")
                                    }
                                    // Decline only records the target; the request is sent from
                                    // the sheet.
                                    ArmadaOutlinedButton(
                                        onClick = { declineTarget = trip },
                                        enabled = !uiState.isActionLoading,
                                        minHeight = ButtonHeightCompact,
                                        modifier = Modifier.weight(1f),
                                    ) {
                                        Text("Tolak")
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
        }
        SnackbarHost(hostState = snackbarHostState)
    }

    // With required = false the reason may be left out. Confirm sends the decline with a silent
    // summary reload and then closes the sheet, while dismiss closes it without acting.
    declineTarget?.let { trip ->
        DeclineReasonSheet(
            title = "Tolak Permohonan #REQ-${trip.requestId}",
            required = false,
            onConfirm = { reason ->
                viewModel.declineTrip(trip.requestId, reason) { summaryViewModel.load(silent = true) }
                declineTarget = null
            },
            onDismiss = { declineTarget = null },
        )
    }
}
