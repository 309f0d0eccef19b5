/*
 * Shows one task loaded through DriverViewModel and starts it. Each call to loadManifestDetail,
 * whether on entry, retry, after an error or after a start, passes a lambda that forwards to the
 * latest onManifestDeleted. Success and error messages from the shared uiState are each shown once
 * in a snackbar and then cleared in the view model. The start button runs the location gate, whose
 * onReady reads the current revision and calls startManifest. The body shows an error, a spinner
 * or the task, depending on whether a detail and a manifestError are present, and MemberTripCard
 * draws one JourneyMember as a clickable card.
 */
package com.qualevio.armada.ui.screens.driver

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.qualevio.armada.data.model.JourneyMember
import com.qualevio.armada.ui.components.ArmadaButton
import com.qualevio.armada.ui.components.ArmadaCard
import com.qualevio.armada.ui.components.ErrorState
import com.qualevio.armada.ui.components.StatusPill
import com.qualevio.armada.ui.components.rememberLocationGate

/**
 * Task (manifest) detail: number, status, plate, driver and member trips. "Mulai Tugas" starts
 * every trip of the task at once, behind the location gate.
 */
@Composable
fun ManifestDetailScreen(
    manifestId: Long,
    onNavigateBack: () -> Unit,
    onNavigateToTrip: (Int) -> Unit,
    onManifestDeleted: () -> Unit,
    viewModel: DriverViewModel = hiltViewModel(),
) {
    // Drives rendering only. The gate callback below reads viewModel.uiState.value directly, so it
    // sees the state at the moment it fires.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Long-lived effects and callbacks capture this delegate, not the parameter, so they call
    // whatever onManifestDeleted the latest composition passed in.
    val currentOnDeleted by rememberUpdatedState(onManifestDeleted)
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on manifestId, so the detail loads on first composition and again only when the id
    // changes, not on every recomposition.
    LaunchedEffect(manifestId) { viewModel.loadManifestDetail(manifestId) { currentOnDeleted() } }
    // Keyed on the message text. The message is cleared only after showSnackbar returns, so the
    // snackbar is shown before the key drops to null. The null key then relaunches the effect,
    // which returns at once.
    LaunchedEffect(state.successMessage) {
        val message = state.successMessage ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        viewModel.clearSuccessMessage()
    }
    // A refused start (a conflict or a stale revision) re-reads the task, so the next start sends
    // its current revision.
    LaunchedEffect(state.errorMessage) {
        // A null key, including the one set by clearErrorMessage below, ends the effect here.
        val message = state.errorMessage ?: return@LaunchedEffect
        viewModel.clearErrorMessage()
        // Runs the same load-and-forward call as the entry effect, so a task deleted in the
        // meantime still reaches onManifestDeleted.
        viewModel.loadManifestDetail(manifestId) { currentOnDeleted() }
        snackbarHostState.showSnackbar(message)
    }

    // With no detail loaded yet, onReady does nothing. Otherwise it passes the revision held at
    // that moment. The lambda given to startManifest reloads the detail, so the screen picks up
    // the task's new status and revision.
    val gate = rememberLocationGate(onReady = {
        val detail = viewModel.uiState.value.manifestDetail ?: return@rememberLocationGate
        viewModel.startManifest(manifestId, detail.revision, context) {
            viewModel.loadManifestDetail(manifestId) { currentOnDeleted() }
        }
    })

    // Null while nothing has loaded. The three branches of the body below depend on this value
    // together with manifestError.
    val detail = state.manifestDetail
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(detail?.manifestNo?.ifBlank { null } ?: "Detail Tugas") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Kembali",
                        )
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            val status = detail?.status.orEmpty().lowercase()
            if (detail != null && status !in listOf("ongoing", "completed", "cancelled")) {
                // The bar appears only for a loaded task whose lowercased status is none of
                // ongoing, completed and cancelled. For example, "Ongoing" hides it. A null status
                // becomes "" through orEmpty and keeps the bar.
                Surface(shadowElevation = 8.dp) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Any message the location gate reports sits above the button.
                        gate.message?.let {
                            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                        }
                        // Example: readiness.canStart = false disables the button even when
                        // detail.canStart is true. It is also disabled while isStartingTrip is
                        // true, so a second tap cannot send another start.
                        ArmadaButton(
                            onClick = gate.run,
                            modifier = Modifier.fillMaxWidth(),
                            // Readiness, when present, overrides the task's own flag.
                            enabled = (detail.readiness?.canStart ?: detail.canStart) && !state.isStartingTrip,
                        ) {
                            // The label follows isStartingTrip, matching the button's enabled
                            // state.
                            Text(if (state.isStartingTrip) "Memulai..." else "Mulai Tugas")
                        }
                    }
                }
            }
        },
    ) { padding ->
        when {
            // The error view is chosen only when no detail is loaded, so an error after a
            // successful load keeps the earlier detail on screen. Retry runs the same load call as
            // on entry.
            detail == null && state.manifestError != null -> Box(Modifier.padding(padding)) {
                ErrorState(
                    message = state.manifestError ?: "",
                    onRetry = { viewModel.loadManifestDetail(manifestId) { currentOnDeleted() } },
                )
            }
            // No detail and no error means the first load is still running.
            detail == null -> Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            else -> LazyColumn(
                modifier = Modifier.padding(padding).fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Stable keys let the LazyColumn keep item state when the member list changes.
                item(key = "header") {
                    ArmadaCard {
                        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // For example, a blank manifestNo with manifestId 12 shows "Tugas
                                // #12". The top bar falls back to "Detail Tugas" instead.
                                Text(
                                    text = detail.manifestNo.ifBlank { "Tugas #${detail.manifestId}" },
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.Bold,
                                )
                                StatusPill(status = detail.status)
                            }
                            // Each blank plate or driver name shows as "-".
                            Text("${detail.platNo.ifBlank { "-" }} · ${detail.driverName.ifBlank { "-" }}")
                            // Uses the detail's own tripCount, while the members header below
                            // counts the trips list.
                            Text(
                                text = "${detail.tripCount} trip",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // Conflict text appears only when starting is refused, with the same
                            // precedence as the button: readiness first, then the task's own
                            // values. If both messages are null, nothing is shown.
                            if (!(detail.readiness?.canStart ?: detail.canStart)) {
                                (detail.readiness?.conflictMessage ?: detail.conflictMessage)?.let {
                                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                                }
                            }
                        }
                    }
                }
                item(key = "members-header") {
                    Text(
                        text = "Trip dalam tugas (${detail.trips.size})",
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Each member trip is converted to a JourneyMember and passed on with the
                // navigation callback that takes the trip id.
                memberTripItems(detail.trips.map { it.toJourneyMember() }, onNavigateToTrip)
            }
        }
    }
}

/** One member trip of a task: its document, customer, route and status. */
@Composable
internal fun MemberTripCard(member: JourneyMember, onClick: () -> Unit) {
    // The whole card is the click target.
    ArmadaCard(onClick = onClick) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // For example, a blank document with requestId 7 shows "#REQ-7".
                Text(
                    text = member.displayDocument.ifBlank { "#REQ-${member.requestId}" },
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                StatusPill(status = member.status, compact = true)
            }
            // The customer line is left out when the name is blank.
            if (member.customerName.isNotBlank()) Text(member.customerName, style = MaterialTheme.typography.bodyMedium)
            // For example, origin A, destination B and additionalStopCount 2 give "A → B (+2
            // stop)". A count of 0 gives "A → B".
            Text(
                text = "${member.originName} → ${member.destinationName}" +
                    if (member.additionalStopCount > 0) " (+${member.additionalStopCount} stop)" else "",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
