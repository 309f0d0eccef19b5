/*
 * Renders the driver's dashboard by splitting the driver view model's journeys into one ongoing
 * journey and a queue of journeys that are neither completed nor cancelled. It then shows a
 * skeleton, an error, an empty state or a lazy list. Both the driver and summary view models
 * reload silently when the app resumes and with a forced refresh on pull-to-refresh. Success and
 * error messages in the state go to one snackbar host, and the view model is told to clear each
 * one afterwards. Tapping a card opens trip detail with a request id, or manifest detail for a
 * multi-trip manifest.
 */
package com.qualevio.armada.ui.screens.driver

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.qualevio.armada.ui.components.DriverJourneyCard
import com.qualevio.armada.ui.components.EmptyState
import com.qualevio.armada.ui.components.ErrorState
import com.qualevio.armada.ui.components.appear
import com.qualevio.armada.ui.components.PullToRefreshContainer
import com.qualevio.armada.ui.components.RefreshOnResume
import com.qualevio.armada.ui.components.ResumeTrackingBanner
import com.qualevio.armada.ui.components.SkeletonList
import com.qualevio.armada.ui.screens.dashboard.DashboardSummaryViewModel

/**
 * Driver dashboard content: ongoing journey, journey queue and pull-to-refresh.
 */
@Composable
fun DriverDashboardContent(
    onOpenTripDetail: (Int) -> Unit,
    onOpenManifestDetail: (Long) -> Unit = {},
    viewModel: DriverViewModel = hiltViewModel(),
    summaryViewModel: DashboardSummaryViewModel = hiltViewModel(),
) {
    // Every new uiState value recomposes the screen, and the remembered lists below are rebuilt
    // when their keys change.
    val state by viewModel.uiState.collectAsState()
    // Collect summary state as well
    summaryViewModel.uiState.collectAsState()

    // Compute journey lists via remember
    val visibleJourneys = remember(state.journeys) {
        // Recomputed only when state.journeys changes, so recompositions caused by other state
        // fields skip the filter.
        state.journeys.filter { it.isVisibleInDriverDashboard }
    }
    val ongoingJourney = remember(visibleJourneys) {
        // The status match ignores case; if several journeys are "ongoing", only the first gets
        // the ongoing section and the rest fall into the queue filter below.
        visibleJourneys.firstOrNull { it.status.equals("ongoing", ignoreCase = true) }
    }
    val queueJourneys = remember(visibleJourneys) {
        // Reading ongoingJourney here while keying only on visibleJourneys is consistent, because
        // ongoingJourney is itself derived from visibleJourneys.
        visibleJourneys.filter {
            it != ongoingJourney &&
                !it.status.equals("completed", ignoreCase = true) &&
                !it.status.equals("cancelled", ignoreCase = true)
        }
    }
    // Holds the ongoing journey first, then the queue; it is used only to decide which branch
    // renders and whether errors go to a snackbar.
    val allActiveJourneys = remember(ongoingJourney, queueJourneys) {
        buildList {
            ongoingJourney?.let { add(it) }
            addAll(queueJourneys)
        }
    }

    // Refresh driver dashboard when app resumes from background
    val resumeRefresh = remember(viewModel, summaryViewModel) {
        { viewModel.loadDriverTrips(silent = true); summaryViewModel.load(silent = true); Unit }
    }
    // The lambda is remembered, so RefreshOnResume receives the same instance across
    // recompositions; silent = true is passed on resume.
    RefreshOnResume(resumeRefresh)
    val snackbarHostState = remember { SnackbarHostState() }

    // showSnackbar suspends until the snackbar is dismissed, so the message is cleared only after
    // it has been shown; the null that follows relaunches this effect as a no-op.
    LaunchedEffect(state.successMessage) {
        val message = state.successMessage
        if (message != null) {
            snackbarHostState.showSnackbar(message)
            viewModel.clearSuccessMessage()
        }
    }
    // Errors become snackbars only when there are journeys to keep on screen; with an empty list
    // the ErrorState branch shows the message instead and it is not cleared. The isNotEmpty key
    // makes the effect fire again if journeys appear while an error is still set.
    LaunchedEffect(state.errorMessage, allActiveJourneys.isNotEmpty()) {
        val message = state.errorMessage
        if (message != null && allActiveJourneys.isNotEmpty()) {
            snackbarHostState.showSnackbar(message)
            viewModel.clearErrorMessage()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Resume tracking banner
        ResumeTrackingBanner(
            role = state.userSession?.role,
            activeTripId = state.activeTripId,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )

        // Pull-to-refresh passes forceRefresh = true to both view models, unlike the silent reload
        // on resume.
        val pullRefresh = remember(viewModel, summaryViewModel) {
            { viewModel.loadDriverTrips(forceRefresh = true); summaryViewModel.load(forceRefresh = true); Unit }
        }

        // weight(1f) gives the refresh area all the height between the tracking banner and the
        // snackbar host.
        PullToRefreshContainer(
            isRefreshing = state.isRefreshing,
            onRefresh = pullRefresh,
            modifier = Modifier.weight(1f),
        ) {
            // Loading is checked before error, and both apply only when there are no active
            // journeys, so an existing list stays visible during a reload or after a failed one.
            when {
                state.isLoading && allActiveJourneys.isEmpty() -> {
                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        SkeletonList(modifier = Modifier.padding(top = 8.dp))
                    }
                }
                state.errorMessage != null && allActiveJourneys.isEmpty() -> {
                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Retry calls loadDriverTrips with its default arguments, so it is neither
                        // silent nor forced as written here.
                        val onRetry = remember(viewModel) { { viewModel.loadDriverTrips() } }
                        // The empty-string fallback only satisfies the type, because the delegated
                        // state cannot be smart-cast; this branch is reached only with a non-null
                        // errorMessage.
                        ErrorState(message = state.errorMessage ?: "", onRetry = onRetry)
                    }
                }
                // Driver has no active journeys.
                allActiveJourneys.isEmpty() -> {
                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Shown when every visible journey is completed, cancelled or filtered
                        // out, or when there are none at all.
                        EmptyState(
                            icon = Icons.Filled.LocalShipping,
                            title = "Tidak ada perjalanan aktif. Perjalanan selesai ada di tab History",
                        )
                    }
                }
                else -> {
                    // LazyColumn handles its own vertical scroll.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The header and card are added only when an ongoing journey exists;
                        // otherwise the list starts with the queue.
                        if (ongoingJourney != null) {
                            item(key = "ongoing-header") {
                                SectionLabel("Sedang berjalan")
                            }
                            // LazyColumn needs unique item keys, so a blank id falls back to the
                            // manifest id, for example id "" and manifestId 42 give "ongoing-42",
                            // and no manifest gives "ongoing-0".
                            val ongoingKey = ongoingJourney.id.ifBlank {
                                "ongoing-${ongoingJourney.manifestId ?: 0L}"
                            }
                            item(key = ongoingKey) {
                                DriverJourneyCard(
                                    journey = ongoingJourney,
                                    onClick = {
                                        if (ongoingJourney.manifestId == null || !ongoingJourney.isMultiTrip) {
                                            // The trip id comes from singleTripRequestId, then the
                                            // first member's requestId, then 0. Example:
                                            // manifestId 7, isMultiTrip false, no single id, first
                                            // member 15 opens trip 15, while an id of 0 opens
                                            // nothing.
                                            val tripId = ongoingJourney.singleTripRequestId
                                                ?: ongoingJourney.members.firstOrNull()?.requestId
                                                ?: 0
                                            if (tripId > 0) onOpenTripDetail(tripId)
                                        } else {
                                            // Reached only when manifestId is non-null and the
                                            // journey is multi-trip.
                                            onOpenManifestDetail(ongoingJourney.manifestId)
                                        }
                                    },
                                    modifier = Modifier
                                        .padding(horizontal = 16.dp)
                                        .appear(0),
                                )
                            }
                        }
                        // The header count is the queue size only; the ongoing journey is not
                        // counted.
                        if (queueJourneys.isNotEmpty()) {
                            item(key = "queue-header") {
                                SectionLabel("Antrian perjalanan (${queueJourneys.size})")
                            }
                        }
                        // The blank-id fallback key combines manifest id and request id, for
                        // example manifestId null and singleTripRequestId 9 give "queue-0-9".
                        // appear(index + 1) keeps index 0 for the ongoing card.
                        itemsIndexed(
                            queueJourneys,
                            key = { _, it -> it.id.ifBlank { "queue-${it.manifestId ?: 0L}-${it.singleTripRequestId ?: 0}" } },
                        ) { index, journey ->
                            DriverJourneyCard(
                                journey = journey,
                                onClick = {
                                    if (journey.manifestId == null || !journey.isMultiTrip) {
                                        // Same routing as the ongoing card: a trip request id for
                                        // single trips or journeys without a manifest, and
                                        // manifest detail otherwise.
                                        val tripId = journey.singleTripRequestId
                                            ?: journey.members.firstOrNull()?.requestId
                                            ?: 0
                                        if (tripId > 0) onOpenTripDetail(tripId)
                                    } else {
                                        onOpenManifestDetail(journey.manifestId)
                                    }
                                },
                                modifier = Modifier
                                    .padding(horizontal = 16.dp)
                                    .appear(index + 1),
                            )
                        }
                    }
                }
            }
        }
        // Placed after the weighted refresh area, so snackbars appear below the list rather than
        // over it.
        SnackbarHost(hostState = snackbarHostState)
    }
}

/**
 * Draws a section heading in the theme's labelLarge style and onSurfaceVariant colour, with a
 * slightly larger start inset than the 16 dp used for the cards.
 */
@Composable
private fun SectionLabel(label: String) {
    Text(
        text = label,
        modifier = Modifier.padding(start = 20.dp, top = 8.dp, end = 16.dp),
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
