/*
 * Shows one trip with the action that fits the user's role and the trip's status. TripDetailScreen
 * collects the view model's state, loads the trip whenever tripId changes and refreshes it while
 * the screen is resumed. detailActionFor picks the action once per composition, and that single
 * value feeds both DetailBottomBar and every DetailSectionContent, so the bar and the task card
 * agree. The task steps, inspection camera, step expansion and bring-into-view requesters are
 * created once in TripDetailScreen and passed down. That sharing lets a tap in the bottom bar open
 * and scroll to a step drawn inside the list.
 */
package com.qualevio.armada.ui.screens.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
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
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.ui.components.ArmadaButton
import com.qualevio.armada.ui.components.ArmadaCard
import com.qualevio.armada.ui.components.ArmadaOutlinedButton
import com.qualevio.armada.ui.components.DeclineReasonSheet
import com.qualevio.armada.ui.components.ErrorState
import com.qualevio.armada.ui.components.StartTripGateTexts
import com.qualevio.armada.ui.components.SwipeAction
import com.qualevio.armada.ui.components.SwipeToConfirmButton
import com.qualevio.armada.ui.components.rememberLocationGate
import com.qualevio.armada.ui.components.swipeActionLabel
import com.qualevio.armada.ui.navigation.UserRole
import com.qualevio.armada.ui.screens.administration.FinalAdminDocuments
import kotlinx.coroutines.launch

/**
 * The contextual action of the screen: a PIC decides a waiting trip; a driver starts an approved
 * trip (through its task when it has one) or sends the POD of an ongoing trip that has no stop left.
 */
fun detailActionFor(role: UserRole, trip: TripItem): DetailAction {
    // Status is compared after trim and lowercase, so " Approved " matches "approved".
    val status = trip.status.trim().lowercase()
    return when {
        // Branch order matters here. A PIC with a waiting trip gets APPROVE_DECLINE, and every
        // other non-driver stops at NONE on the next branch. A driver with a waiting trip matches
        // none of the later branches and also gets NONE.
        role == UserRole.PIC && status == "waiting" -> DetailAction.APPROVE_DECLINE
        role != UserRole.DRIVER -> DetailAction.NONE
        // This case must come before the plain "approved" case, or a trip that has to start
        // through its task would get START instead.
        status == "approved" && trip.requiresTaskStart -> DetailAction.OPEN_TASK
        status == "approved" -> DetailAction.START
        // An ongoing trip that still has an active stop gets NONE here; its work is done through
        // the stop stages, not the POD.
        status == "ongoing" && activeStopForTrip(trip) == null -> DetailAction.POD
        else -> DetailAction.NONE
    }
}

/**
 * The screen leaves only through its callbacks, and calls onForceUnassigned when the view model
 * reports that the assignment was lost.
 */
@Composable
fun TripDetailScreen(
    tripId: Int,
    currentRole: UserRole,
    onNavigateBack: () -> Unit,
    onNavigateToLiveMap: (Int) -> Unit,
    onNavigateToEdit: (Int) -> Unit,
    onNavigateToCompletion: (Int) -> Unit,
    onForceUnassigned: () -> Unit,
    onNavigateToManifest: (Long) -> Unit,
    isIt: Boolean,
    viewModel: TripDetailViewModel = hiltViewModel(),
    fieldNotesViewModel: TripFieldNotesViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val lostAssignment by viewModel.lostAssignment.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val trip = state.trip
    val stage = state.driverStage
    val isDriver = currentRole == UserRole.DRIVER
    // While any of these four submissions or uploads is running, busy is true, and its negation is
    // the gate handed to both refresh paths.
    val busy = state.actionInProgress || state.pickupInspectionState.isSubmitting ||
        state.dropPodState.isSubmitting || state.podDraft.isUploading
    // rememberUpdatedState keeps one State object and updates its value on each recomposition. The
    // long-running refresh loop below therefore reads the current gate without being restarted.
    val canRefresh = rememberUpdatedState(!busy)
    val isRefreshing = remember { mutableStateOf(false) }
    var showDecline by remember { mutableStateOf(false) }

    // Keyed on tripId, this runs on first composition and again only when tripId changes.
    LaunchedEffect(tripId) { viewModel.loadTrip(tripId) }
    // Refreshes every 15 s while the screen is resumed, and at once on each resume.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The effect is keyed on the lifecycle too, so a new lifecycle owner restarts the loop.
    // repeatOnLifecycle cancels the block when the screen drops below RESUMED.
    LaunchedEffect(tripId, lifecycle) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { refreshPeriodically(viewModel, tripId, canRefresh) }
    }
    // Runs each time lostAssignment changes, but only a true value navigates away.
    LaunchedEffect(lostAssignment) { if (lostAssignment) onForceUnassigned() }
    // showSnackbar suspends until the snackbar is dismissed. The message is cleared only after
    // that, so the key goes back to null and the same text can be shown again later.
    LaunchedEffect(state.actionMessage) {
        state.actionMessage?.let { snackbar.showSnackbar(it); viewModel.clearActionMessage() }
    }
    // The effect is also keyed on whether a trip exists. Without a trip, the error is left in
    // state for ErrorState to show; once a trip is loaded, the error goes to a snackbar and is
    // then cleared.
    LaunchedEffect(state.errorMessage, trip != null) {
        val message = state.errorMessage
        if (message != null && trip != null) { snackbar.showSnackbar(message); viewModel.clearError() }
    }

    val stop = state.activeStop
    // The camera follows the active stop: with no stop, its id, position and type are null. It is
    // marked loaded only when a trip exists and loading has finished.
    val camera = rememberInspectionCamera(
        tripId = tripId,
        stopId = stop?.stopId,
        lat = stop?.latitude,
        lng = stop?.longitude,
        loaded = trip != null && !state.isLoading,
        draftStopId = state.draftStopId,
        locationName = state.activeLocationName,
        driverName = state.activeDriverName,
        platNo = state.activePlatNo,
        stopType = stop?.stopType,
        onCaptured = viewModel::onInspectionPhotoCaptured,
    )
    // Only a driver with a loaded trip has steps. Otherwise the list is empty, so missingSummary
    // and defaultExpandedStep receive empty input.
    val steps = if (trip != null && isDriver) currentTaskSteps(trip, state) else emptyList()
    // For example, at pickup this is the inspection's cargo count, and at drop the POD's truck
    // cargo count. In any other stage it is null.
    val photoCount = when (stage) {
        is DriverStage.AtPickup -> state.pickupInspectionState.cargoCount
        is DriverStage.AtDrop -> state.dropPodState.truckCargoCount
        else -> null
    }
    // Expansion state depends on the active stop id, the default step and the photo count.
    val expansion = rememberStepExpansion(stop?.stopId, defaultExpandedStep(steps), photoCount)
    // One requester per TaskStepId is remembered for the screen's lifetime. The bottom bar's
    // missing tap and the list items therefore share the same requesters.
    val requesters = remember { TaskStepId.entries.associateWith { BringIntoViewRequester() } }
    // With no trip loaded, no action is offered.
    val action = if (trip != null) detailActionFor(currentRole, trip) else DetailAction.NONE

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(trip?.let { "#REQ-${it.requestId}" } ?: "Detail Trip") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") }
                },
                actions = {
                    val status = trip?.status?.trim()?.lowercase()
                    if (currentRole == UserRole.ADMIN && status in setOf("waiting", "approved")) {
                        // Only an admin sees the edit button, and only for a waiting or approved
                        // trip. With no trip, status is null and the button stays hidden.
                        IconButton(onClick = { onNavigateToEdit(tripId) }) { Icon(Icons.Filled.Edit, "Edit trip") }
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        bottomBar = {
            if (trip != null) {
                // Non-drivers pass DriverStage.Inactive, so for them only the action decides what
                // the bar shows.
                DetailBottomBar(
                    action = action,
                    stage = if (isDriver) stage else DriverStage.Inactive,
                    state = state,
                    missing = missingSummary(steps),
                    isProcessingPhoto = camera.isProcessing,
                    onApprove = viewModel::approve,
                    onDecline = { showDecline = true },
                    onStart = { viewModel.startTrip(context) },
                    onMissingClick = {
                        steps.firstOrNull { it.missing != null }?.let { step ->
                            expansion.open(step.id)
                            // The first step with something missing is opened first, then scrolled
                            // into view in the screen's coroutine scope.
                            scope.launch { revealStep(requesters, step) }
                        }
                    },
                    onConfirm = {
                        if (stage is DriverStage.AtPickup) viewModel.confirmPickup() else viewModel.confirmDrop()
                    },
                    onSubmitPod = viewModel::submitPod,
                )
            }
        },
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = isRefreshing.value,
            onRefresh = {
                scope.launch { refreshTripScope(isRefreshing, viewModel, tripId, canRefresh, fieldNotesViewModel) }
            },
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            // The spinner shows only while no trip has loaded yet. A reload after a trip is
            // present keeps the list on screen.
            when {
                trip == null && state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                // Falls back to a fixed "not found" text when the state holds no error.
                trip == null -> ErrorState(
                    message = state.errorMessage ?: "Trip tidak ditemukan.",
                    onRetry = { viewModel.loadTrip(tripId) },
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Each section becomes its own lazy item keyed by its name. Sections are drawn
                    // in DetailSection order, and keys stay stable across refreshes.
                    DetailSection.entries.forEach { section ->
                        item(key = section.name) {
                            DetailSectionContent(
                                section = section,
                                trip = trip,
                                state = state,
                                currentRole = currentRole,
                                isIt = isIt,
                                action = action,
                                steps = steps,
                                expansion = expansion,
                                requesters = requesters,
                                camera = camera,
                                viewModel = viewModel,
                                onNavigateToLiveMap = onNavigateToLiveMap,
                                onNavigateToCompletion = onNavigateToCompletion,
                                onNavigateToManifest = onNavigateToManifest,
                            )
                        }
                    }
                }
            }
        }
    }

    if (showDecline) {
        DeclineReasonSheet(
            title = "Tolak permohonan",
            required = false,
            onConfirm = { reason -> showDecline = false; viewModel.decline(reason) },
            onDismiss = { showDecline = false },
        )
    }
}

/**
 * Draws one section from the trip and state. Status is normalised the same way as in
 * detailActionFor, so both make the same decision.
 */
@Composable
private fun DetailSectionContent(
    section: DetailSection,
    trip: TripItem,
    state: TripDetailUiState,
    currentRole: UserRole,
    isIt: Boolean,
    action: DetailAction,
    steps: List<TaskStep>,
    expansion: StepExpansion,
    requesters: Map<TaskStepId, BringIntoViewRequester>,
    camera: InspectionCamera,
    viewModel: TripDetailViewModel,
    onNavigateToLiveMap: (Int) -> Unit,
    onNavigateToCompletion: (Int) -> Unit,
    onNavigateToManifest: (Long) -> Unit,
) {
    val context = LocalContext.current
    val status = trip.status.trim().lowercase()
    val stage = state.driverStage
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        when (section) {
            DetailSection.HEADER -> {
                TripHeaderCard(trip)
                ContactCustomerButton(trip)
                // The completion button is for an admin on a completed trip. Its label depends on
                // isIt.
                if (currentRole == UserRole.ADMIN && status == "completed") {
                    ArmadaOutlinedButton(onClick = { onNavigateToCompletion(trip.requestId) }, modifier = Modifier.fillMaxWidth()) {
                        Text(if (isIt) "Dokumen Penyelesaian (IT)" else "Penyelesaian Trip")
                    }
                }
            }
            // Live tracking appears only while the trip is ongoing.
            DetailSection.LIVE_TRACKING -> if (status == "ongoing") {
                LiveTrackingCard(trip.requestId, onExpand = { onNavigateToLiveMap(trip.requestId) })
            }
            DetailSection.PROGRESS -> {
                StatusStepperCard(statusSteps(trip))
                // The timer needs a start time and a status of ongoing or completed; either alone
                // is not enough.
                if (trip.startedAt != null && status in setOf("ongoing", "completed")) OperationalTripTimer(trip)
            }
            DetailSection.JOURNEY -> if (status == "ongoing") StopJourneyStrip(trip)
            // Branch order matters here. Finished shows for any role; other non-drivers then get
            // nothing. OPEN_TASK is checked before the stage, so a trip that must start through
            // its task shows the task card even when its stage is ReadyToStart.
            DetailSection.CURRENT_TASK -> when {
                stage is DriverStage.Finished -> FinishedCard(trip)
                currentRole != UserRole.DRIVER -> Unit
                // With no manifestId, tapping the card does nothing.
                action == DetailAction.OPEN_TASK -> TaskStartCard(onOpenTask = { trip.manifestId?.let(onNavigateToManifest) })
                stage is DriverStage.ReadyToStart -> StartTripCard(stage, state.actionInProgress) { viewModel.startTrip(context) }
                stage is DriverStage.Heading -> HeadingCard(stage, trip, viewModel::markArrived)
                stage is DriverStage.AtPickup || stage is DriverStage.AtDrop ->
                    CurrentTaskCard(trip, state, steps, expansion, requesters, camera, viewModel)
                // The POD draft shows only when no stage branch above matched.
                action == DetailAction.POD -> PodDraftCard(
                    tripId = trip.requestId,
                    draft = state.podDraft,
                    onAddPhotos = { uris, cameraFile -> viewModel.addPodPhotos(context, uris, cameraFile) },
                    onRemovePhoto = viewModel::removePodPhoto,
                    onCommentChange = viewModel::updatePodComment,
                )
            }
            // Field notes are shown for approved, ongoing and completed trips.
            DetailSection.FIELD_NOTES -> if (status in setOf("approved", "ongoing", "completed")) TripFieldNotesSection(trip)
            DetailSection.ROUTE -> RouteCard(routeStops(trip))
            DetailSection.PROOF -> {
                val entries = proofEntries(trip)
                // The proof list is wrapped only when it has entries. PodPhotosCard is always
                // composed.
                if (entries.isNotEmpty()) CollapsibleCard("Bukti per stop") { ProofList(entries) }
                PodPhotosCard(trip)
            }
            // Nothing is drawn until the state holds final admin documents.
            DetailSection.DOCUMENTS -> state.finalAdminDocuments?.let { documents ->
                ArmadaCard(Modifier.fillMaxWidth()) {
                    Box(Modifier.padding(16.dp)) { FinalAdminDocuments(trip.requestId, documents) }
                }
            }
            DetailSection.NOTES -> NotesCard(trip)
        }
    }
}

/** Bottom bar: the PIC's decision, the driver's swipe for the stop task or POD, or nothing. */
@Composable
private fun DetailBottomBar(
    action: DetailAction,
    stage: DriverStage,
    state: TripDetailUiState,
    missing: String?,
    isProcessingPhoto: Boolean,
    onApprove: () -> Unit,
    onDecline: () -> Unit,
    onStart: () -> Unit,
    onMissingClick: () -> Unit,
    onConfirm: () -> Unit,
    onSubmitPod: () -> Unit,
) {
    // The stage is checked before the action. A driver at pickup or drop gets the action bar
    // whatever the action is. Photo processing counts if either the stage's own state or the
    // camera is busy.
    when {
        stage is DriverStage.AtPickup -> DriverActionBar(
            stage, missing, state.pickupInspectionState.isValid, state.pickupInspectionState.isSubmitting,
            state.pickupInspectionState.isProcessingPhoto || isProcessingPhoto, onMissingClick, onConfirm,
        )
        stage is DriverStage.AtDrop -> DriverActionBar(
            stage, missing, state.dropPodState.isValid, state.dropPodState.isSubmitting,
            state.dropPodState.isProcessingPhoto || isProcessingPhoto, onMissingClick, onConfirm,
        )
        // Both buttons are disabled while an action is in progress. Decline only opens the reason
        // sheet.
        action == DetailAction.APPROVE_DECLINE -> BarSurface {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                ArmadaOutlinedButton(onClick = onDecline, modifier = Modifier.weight(1f), enabled = !state.actionInProgress, destructive = true) {
                    Text("Tolak")
                }
                ArmadaButton(onClick = onApprove, modifier = Modifier.weight(1f), enabled = !state.actionInProgress) {
                    Text("Setujui")
                }
            }
        }
        // The swipe is enabled by the draft's canSubmit, and its label changes while the upload
        // runs.
        action == DetailAction.POD -> BarSurface {
            SwipeToConfirmButton(
                label = if (state.podDraft.isUploading) "Mengirim..." else swipeActionLabel(SwipeAction.POD),
                onConfirm = onSubmitPod,
                enabled = state.podDraft.canSubmit,
            )
        }
        // An approved trip without stops has no start card; it starts from the swipe, behind the
        // same location gate.
        action == DetailAction.START && stage !is DriverStage.ReadyToStart -> BarSurface {
            // The swipe calls the gate rather than onStart directly; onStart is handed to the gate
            // as onReady. Any gate message is shown under the swipe.
            val gate = rememberLocationGate(StartTripGateTexts, onReady = onStart)
            SwipeToConfirmButton(
                label = swipeActionLabel(SwipeAction.START),
                onConfirm = gate.run,
                enabled = !state.actionInProgress,
            )
            gate.message?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }
        }
    }
}

@Composable
private fun BarSurface(content: @Composable () -> Unit) {
    // Navigation bar padding keeps the bar's content above the system navigation bar.
    Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 8.dp) {
        Column(
            Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) { content() }
    }
}
