/*
 * Drives the driver screen by publishing one DriverUiState through a StateFlow that each action
 * changes with copy. Construction loads the stored session and the trip list. loadDriverTrips
 * fetches trips and journeys, builds journeys from the trips when the journey call fails, and uses
 * activeDriverTrackingTrip to pick the trip to keep tracking. Starting a manifest or a trip calls
 * the server, starts LocationTrackingService when a Context is given, then reloads the list.
 * pendingManifestStarts is shared between attempts, so a failed manifest start can be retried with
 * the same request.
 */
package com.qualevio.armada.ui.screens.driver

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.model.JourneyItem
import com.qualevio.armada.data.model.JourneyMember
import com.qualevio.armada.data.model.StartManifestRequest
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.data.remote.toUserMessage
import com.qualevio.armada.data.trip.TripLifecycleRepository
import com.qualevio.armada.data.trip.TripStartCoordinator
import com.qualevio.armada.service.tracking.LocationTrackingService
import com.qualevio.armada.ui.screens.dashboard.assignedTo
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Hilt uses the secondary constructor, which passes a null customScope so work runs in
 * viewModelScope. The primary constructor also accepts a missing lifecycleRepository, and then
 * startTrip cannot reach the server.
 */
@HiltViewModel
class DriverViewModel(
    private val apiService: ArmadaApiService,
    private val userSessionDao: UserSessionDao,
    private val customScope: CoroutineScope?,
    private val lifecycleRepository: TripLifecycleRepository? = null
) : ViewModel() {

    private val tripStarter = lifecycleRepository?.let {
        TripStartCoordinator(it, apiService)
    }
    // Keeps the same start request per manifest so a retried start reuses its request id.
    private val pendingManifestStarts = mutableMapOf<Long, StartManifestRequest>()
    /**
     * Every change goes through update with copy, so coroutines running at the same time each
     * apply their change to the latest state instead of overwriting one another.
     */
    private val _uiState = MutableStateFlow(DriverUiState())
    val uiState: StateFlow<DriverUiState> = _uiState.asStateFlow()

    @Inject
    constructor(
        apiService: ArmadaApiService,
        userSessionDao: UserSessionDao,
        lifecycleRepository: TripLifecycleRepository
    ) : this(apiService, userSessionDao, null, lifecycleRepository)

    /**
     * Both loads are launched during construction. The init block sits after the property
     * initializers because Kotlin runs them in textual order, and the loads write to _uiState.
     */
    init {
        loadUserSession()
        loadDriverTrips()
    }

    private val scope: CoroutineScope get() = customScope ?: viewModelScope

    fun loadUserSession() {
        scope.launch {
            try {
                val session = userSessionDao.getSessionDirect()
                _uiState.update { it.copy(userSession = session) }
            } catch (_: Exception) { }
        }
    }

    /**
     * forceRefresh makes isRefreshing the visible flag instead of isLoading. silent skips all
     * flags and error messages, so a failed silent load changes nothing on screen.
     */
    fun loadDriverTrips(forceRefresh: Boolean = false, silent: Boolean = false) {
        // A silent load is dropped while any visible load is in progress. Visible loads are always
        // launched, even over each other.
        if (silent && (_uiState.value.isLoading || _uiState.value.isRefreshing)) return
        scope.launch {
            if (!silent) {
                _uiState.update {
                    if (forceRefresh) it.copy(isRefreshing = true, errorMessage = null)
                    else it.copy(isLoading = true, errorMessage = null)
                }
            }
            try {
                val session = userSessionDao.getSessionDirect()
                // A failed journeys call only yields null, which later selects the journeys built
                // from trips, while a failed trips call throws into the outer catch.
                val journeysResponse = try {
                    apiService.getJourneys()
                } catch (_: Exception) {
                    null
                }
                val response = apiService.getTrips()
                if (response.success && response.data != null) {
                    // A null session gives a null role, and equals on null returns false, so
                    // without a session every returned trip is kept. Only a driver role narrows
                    // the list with assignedTo.
                    val tasks = if (session?.role.equals("driver", ignoreCase = true)) {
                        response.data.assignedTo(session!!.userId)
                    } else {
                        response.data
                    }
                    // Without journeys from the server, each task is shown as a single-member journey.
                    val journeys = if (journeysResponse?.success == true && journeysResponse.data != null) {
                        journeysResponse.data
                    } else {
                        // For example, a task with manifestId 7 becomes id "manifest:7", and
                        // one without a manifest and with requestId 12 becomes "legacy_trip:12".
                        tasks.map { task ->
                            JourneyItem(
                                kind = if (task.manifestId != null) "manifest" else "legacy_trip",
                                id = if (task.manifestId != null) "manifest:${task.manifestId}" else "legacy_trip:${task.requestId}",
                                manifestId = task.manifestId,
                                title = task.customer,
                                driverId = task.driverId,
                                driverName = task.driverName,
                                armadaId = task.armadaId,
                                platNo = task.platNo,
                                status = task.status,
                                tripCount = 1,
                                revision = task.revision,
                                startedAt = task.startedAt,
                                members = listOf(task.toJourneyMember())
                            )
                        }
                    }
                    // Only the first ongoing journey is used. Its manifestId becomes
                    // activeManifestId, which is null when no journey is ongoing or that journey
                    // has no manifest.
                    val activeJourney = journeys.firstOrNull { it.status.equals("ongoing", ignoreCase = true) }
                    // Passing the tracking service's current trip id keeps a trip that is already
                    // being tracked selected, as long as it is still ongoing.
                    val restoredTaskId = activeDriverTrackingTrip(tasks, journeys, LocationTrackingService.activeTripId.value)

                    // hasLoadedJourneys is true only when server journeys were used, not for the
                    // fallback built from tasks. A silent load leaves the flags of a visible load
                    // started meanwhile.
                    _uiState.update { state ->
                        state.copy(
                            isLoading = silent && state.isLoading,
                            isRefreshing = silent && state.isRefreshing,
                            trips = tasks,
                            journeys = journeys,
                            hasLoadedJourneys = journeysResponse?.success == true && journeysResponse.data != null,
                            userSession = session,
                            activeTripId = restoredTaskId,
                            activeManifestId = activeJourney?.manifestId,
                            selectedTrip = state.selectedTrip?.let { selected ->
                                tasks.find { it.requestId == selected.requestId }
                            },
                            errorMessage = null
                        )
                    }
                } else {
                    if (!silent) _uiState.update { it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = response.message.ifBlank { "Gagal memuat daftar perjalanan" }
                    ) }
                }
            } catch (e: Exception) {
                if (!silent) _uiState.update { it.copy(
                    isLoading = false,
                    isRefreshing = false,
                    errorMessage = e.toUserMessage()
                ) }
            }
        }
    }

    /**
     * The first attempt for a manifest stores its request. A retry sends the same request id and
     * the stored expectedRevision, not a newly passed one, until the entry is removed.
     */
    fun startManifest(manifestId: Long, expectedRevision: Long, context: Context? = null, onSuccess: () -> Unit = {}) {
        // Only one manifest start runs at a time. A call made while isStartingTrip is true returns
        // without doing anything.
        if (_uiState.value.isStartingTrip) return
        scope.launch {
            _uiState.update { it.copy(isStartingTrip = true, errorMessage = null, successMessage = null) }
            try {
                val startRequest = pendingManifestStarts.getOrPut(manifestId) {
                    StartManifestRequest(manifestId, UUID.randomUUID().toString(), expectedRevision)
                }
                val response = apiService.startManifest(startRequest)
                // Any response that arrives, success or not, clears the stored request. Only an
                // exception can keep it for the next attempt.
                pendingManifestStarts.remove(manifestId)
                if (response.success && response.data != null) {
                    // Only the first started request id is tracked and stored as activeTripId.
                    // When no ids come back, tracking is not started and activeTripId becomes
                    // null.
                    val startedReqId = response.data.startedRequestIds.firstOrNull()
                    if (startedReqId != null) {
                        context?.let { try { LocationTrackingService.startService(it, startedReqId) } catch (_: Exception) {} }
                    }
                    _uiState.update { it.copy(
                        isStartingTrip = false,
                        activeTripId = startedReqId,
                        activeManifestId = manifestId,
                        successMessage = response.message.ifBlank { "Tugas dimulai. Lokasi akan tampil setelah GPS diterima." }
                    ) }
                    // This reload is a visible one, so isLoading turns on again. It may also
                    // replace activeTripId with the id chosen by activeDriverTrackingTrip.
                    loadDriverTrips()
                    onSuccess()
                } else {
                    _uiState.update { it.copy(isStartingTrip = false, errorMessage = response.message.ifBlank { "Gagal memulai perjalanan" }) }
                }
            } catch (e: Exception) {
                // Client errors other than timeout and rate limit will not succeed on retry, so the request is dropped.
                if (e is HttpException && e.code() in 400..499 && e.code() !in listOf(408, 429)) { pendingManifestStarts.remove(manifestId) }
                _uiState.update { it.copy(isStartingTrip = false, errorMessage = e.toUserMessage()) }
            }
        }
    }

    /**
     * actionTargetTripId records which trip the running start belongs to. It is reset to null on
     * success, failure and exception alike.
     */
    fun startTrip(tripId: Int, context: Context? = null, onSuccess: () -> Unit = {}) {
        scope.launch {
            _uiState.update { it.copy(isStartingTrip = true, actionTargetTripId = tripId, errorMessage = null, successMessage = null) }
            try {
                // With no tripStarter, error throws an IllegalStateException. The catch below
                // turns it into errorMessage through toUserMessage.
                val response = tripStarter?.start(tripId)
                    ?: error("WORKFLOW_NOT_READY: Sistem sedang diperbarui. Coba lagi sebentar.")
                if (response.success) {
                    context?.let { try { LocationTrackingService.startService(it, tripId) } catch (_: Exception) {} }
                    _uiState.update { it.copy(
                        isStartingTrip = false,
                        actionTargetTripId = null,
                        activeTripId = tripId,
                        successMessage = response.message.ifBlank { "Perjalanan #REQ-$tripId berhasil dimulai. GPS aktif." }
                    ) }
                    loadDriverTrips()
                    onSuccess()
                } else {
                    _uiState.update { it.copy(
                        isStartingTrip = false,
                        actionTargetTripId = null,
                        errorMessage = response.message.ifBlank { "Gagal memulai perjalanan" }
                    ) }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(
                    isStartingTrip = false,
                    actionTargetTripId = null,
                    errorMessage = e.toUserMessage()
                ) }
            }
        }
    }

    /**
     * On an unsuccessful response the previous manifestDetail stays in place and only
     * manifestError is set. onDeleted runs only for HTTP 404 or 410, after the error is stored.
     */
    fun loadManifestDetail(manifestId: Long, onDeleted: () -> Unit = {}) {
        scope.launch {
            _uiState.update { it.copy(isLoadingManifest = true, manifestError = null) }
            try {
                val response = apiService.getManifestDetail(manifestId)
                _uiState.update {
                    if (response.success && response.data != null) it.copy(isLoadingManifest = false, manifestDetail = response.data)
                    else it.copy(isLoadingManifest = false, manifestError = response.message.ifBlank { "Tugas tidak tersedia. Muat ulang." })
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoadingManifest = false, manifestError = e.toUserMessage()) }
                // A task that no longer exists on the server leaves its screen.
                if (e is HttpException && e.code() in listOf(404, 410)) onDeleted()
            }
        }
    }

    fun selectTrip(trip: TripItem?) {
        _uiState.update { it.copy(selectedTrip = trip) }
    }

    /**
     * When no loaded trip has this requestId, returns selectedTrip as it stands, which can be
     * null.
     */
    fun getTripById(tripId: Int): TripItem? {
        return _uiState.value.trips.find { it.requestId == tripId } ?: _uiState.value.selectedTrip
    }

    /**
     * Returns null when no trip is active, or when the active id is not among the loaded trips, as
     * with a journey member chosen by activeDriverTrackingTrip.
     */
    fun getActiveTrip(): TripItem? {
        val id = _uiState.value.activeTripId
        return if (id != null) {
            _uiState.value.trips.find { it.requestId == id }
        } else null
    }

    /**
     * Tracking is stopped first. If clearing the session fails, onLoggedOut still runs, but the
     * trips, session and active trip stay in the state.
     */
    fun logout(context: Context? = null, onLoggedOut: () -> Unit = {}) {
        scope.launch {
            context?.let { try { LocationTrackingService.stopService(it) } catch (_: Exception) {} }
            try { userSessionDao.clearSession() } catch (_: Exception) { onLoggedOut(); return@launch }
            try {
                _uiState.update { it.copy(trips = emptyList(), userSession = null, activeTripId = null) }
                onLoggedOut()
            } catch (_: Exception) { onLoggedOut() }
        }
    }

    fun clearErrorMessage() { _uiState.update { it.copy(errorMessage = null) } }
    fun clearSuccessMessage() { _uiState.update { it.copy(successMessage = null) } }
}

// Keeps the current tracking trip while it is still ongoing, otherwise falls back
// to the first ongoing standalone trip or ongoing journey member.
fun activeDriverTrackingTrip(
    trips: List<TripItem>,
    journeys: List<JourneyItem>,
    trackingTripId: Int?
): Int? {
    // Holds the ids of all trips, ongoing or not. A journey member with one of these ids is left
    // out, even when that trip itself is not ongoing.
    val standaloneIds = trips.map { it.requestId }.toSet()
    val candidates = buildList {
        addAll(
            trips
                .filter { it.status.equals("ongoing", ignoreCase = true) }
                .map { it.requestId }
        )
        // A member counts only when both its journey and the member itself are ongoing. Trip ids
        // are added first, so they win the fallback.
        addAll(
            journeys
                .filter { it.status.equals("ongoing", ignoreCase = true) }
                .flatMap { it.members }
                .filter { it.requestId !in standaloneIds && it.status.equals("ongoing", ignoreCase = true) }
                .map { it.requestId }
        )
    }.distinct()

    // For example, with trips [5 ongoing] and an ongoing journey whose ongoing members are 5 and
    // 9, the candidates are [5, 9]. A tracking id of 9 stays 9, while 3 or null gives 5.
    return trackingTripId
        ?.takeIf { it in candidates }
        ?: candidates.firstOrNull()
}

// One trip as a journey member, for journeys built from tasks and for a task's member trips.
internal fun TripItem.toJourneyMember() = JourneyMember(
    requestId = requestId,
    customerId = customerId,
    customerName = customer,
    seNo = seNo,
    approvalNo = approvalNo,
    originName = originName,
    destinationName = destinationName,
    status = status,
    currentAssignmentId = currentAssignmentId,
    totalStops = stops.size
)
