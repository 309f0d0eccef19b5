/*
 * Drives an admin screen that edits one trip: it loads the trip and the user's session into a
 * single state flow, accumulates the user's changes as a TripEditRequest patch, and submits that
 * patch with an optimistic revision check. Call load before any update method, because those
 * methods act only once a patch exists. Coroutines run in customScope when one is given, and
 * otherwise in viewModelScope.
 */
package com.qualevio.armada.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.model.TripCommand
import com.qualevio.armada.data.model.TripEditRequest
import com.qualevio.armada.data.model.TripEditStop
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.data.remote.toUserMessage
import com.qualevio.armada.data.trip.TripLifecycleRepository
import com.qualevio.armada.domain.trip.canCreateTrip
import com.qualevio.armada.domain.trip.canEditTrip
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class TripEditViewModel(
    private val lifecycleRepository: TripLifecycleRepository,
    private val apiService: ArmadaApiService,
    private val userSessionDao: UserSessionDao,
    private val customScope: CoroutineScope? = null
) : ViewModel() {

    @Inject
    constructor(
        lifecycleRepository: TripLifecycleRepository,
        apiService: ArmadaApiService,
        userSessionDao: UserSessionDao
    ) : this(lifecycleRepository, apiService, userSessionDao, null)

    private val _uiState = MutableStateFlow(TripEditUiState())
    val uiState: StateFlow<TripEditUiState> = _uiState.asStateFlow()

    private val scope: CoroutineScope get() = customScope ?: viewModelScope

    /**
     * Sets isLoading and then gates on the session role. It prefers the trip record from the
     * lifecycle repository and falls back to the general trip list if that lookup fails or finds
     * nothing. A trip that cannot be edited is still loaded, so the screen can show it alongside
     * an explanatory error.
     */
    fun load(tripId: Int) {
        scope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val session = userSessionDao.getSessionDirect()
                val role = session?.role ?: ""
                val isIt = session?.isIt == true

                if (session == null || !canCreateTrip(role)) {
                    _uiState.update { it.copy(isLoading = false, error = "Akses ditolak: Hanya Admin dan IT yang dapat mengedit trip", canEdit = false) }
                    return@launch
                }

                // A failure here is swallowed, which leaves masterData null instead of aborting
                // the load.
                val masterResponse = try { apiService.getMasterData() } catch (e: Exception) { null }
                
                val lifecycle = try { lifecycleRepository.list(requestId = tripId) } catch (_: Exception) { null }
                val lifecycleTrip = lifecycle?.data?.firstOrNull { it.requestId == tripId }
                
                // A trip appears only if some source holds a record whose requestId equals tripId;
                // the first match in the data is used.
                val trip = lifecycleTrip ?: try { apiService.getTrips().data?.firstOrNull { it.requestId == tripId } } catch (_: Exception) { null }

                if (trip == null) {
                    _uiState.update { it.copy(isLoading = false, error = "Trip tidak ditemukan", canEdit = false) }
                    return@launch
                }

                val canEdit = canEditTrip(trip.status, trip.adminStatus, isIt)
                
                val existingStops = trip.stops.map { stop ->
                    TripEditStop(stopId = stop.stopId, stopType = stop.stopType, locId = stop.locId, stopOrder = stop.stopOrder)
                }

                // A patch that already exists is kept, so reloading after a save or a revision
                // refresh does not wipe pending edits. tripDate takes the first ten characters of
                // plannedStart, then of requestDate, and falls back to an empty string.
                val currentPatch = _uiState.value.patch ?: TripEditRequest(
                    customerId = trip.customerId ?: 0,
                    cp = trip.customerCp,
                    driverId = trip.driverId ?: 0,
                    armadaId = trip.armadaId ?: 0,
                    tripDate = (trip.plannedStart ?: trip.requestDate ?: "").take(10),
                    plannedStart = trip.plannedStart,
                    plannedEnd = trip.plannedEnd,
                    stops = existingStops,
                    seNo = trip.seNo ?: "",
                    approvalNo = trip.approvalNo ?: "",
                    remarks = trip.remarks ?: "",
                    reason = _uiState.value.reason
                )

                _uiState.update {
                    it.copy(
                        trip = trip,
                        revision = trip.revision,
                        patch = currentPatch,
                        isLoading = false,
                        error = if (!canEdit) {
                            if (trip.status.equals("completed", ignoreCase = true)) {
                                "Hanya IT Administrator yang dapat mengoreksi trip yang sudah selesai"
                            } else {
                                "Trip dengan status '${trip.status}' tidak dapat diedit"
                            }
                        } else {
                            null
                        },
                        canEdit = canEdit,
                        masterData = masterResponse?.data,
                        isIt = isIt,
                        userRole = role
                    )
                }
            } catch (e: Exception) {
                // Errors from the session read or from the trip-list fallback cannot reach here,
                // because the fallback catches its own; only unexpected exceptions land in this
                // block.
                _uiState.update { it.copy(isLoading = false, error = e.toUserMessage()) }
            }
        }
    }

    /**
     * This and the following update methods do nothing while patch is null, which is the case
     * before a successful load.
     */
    fun updateDriver(driverId: Int) {
        _uiState.update { it.copy(patch = it.patch?.copy(driverId = driverId)) }
    }

    fun updateArmada(armadaId: Int) {
        _uiState.update { it.copy(patch = it.patch?.copy(armadaId = armadaId)) }
    }

    // A new date invalidates the previously planned times
    fun updateTripDate(date: String) {
        _uiState.update { it.copy(patch = it.patch?.copy(tripDate = date, plannedStart = null, plannedEnd = null)) }
    }

    fun updatePlannedTimes(start: String?, end: String?) {
        _uiState.update { it.copy(patch = it.patch?.copy(plannedStart = start, plannedEnd = end)) }
    }

    fun updateStops(stops: List<TripEditStop>) {
        _uiState.update { it.copy(patch = it.patch?.copy(stops = stops)) }
    }

    fun updateReason(reason: String) {
        // The reason is stored both in state.reason, which save validates, and in the patch;
        // editing it also clears any error currently shown.
        _uiState.update { it.copy(patch = it.patch?.copy(reason = reason), reason = reason, error = null) }
    }

    fun updatePatch(patch: TripEditRequest) {
        _uiState.update { it.copy(patch = patch) }
    }

    fun clearError() { _uiState.update { it.copy(error = null) } }

    /**
     * Reads a snapshot of state synchronously and returns silently when no trip or patch has been
     * loaded yet.
     */
    fun save(onSuccess: () -> Unit = {}) {
        val state = _uiState.value
        val trip = state.trip ?: return
        val patch = state.patch ?: return

        val reason = state.reason.orEmpty().trim()
        // The length is checked after trimming, so "  abc  " counts as 3 characters and is
        // rejected.
        if (reason.length < 5) {
            _uiState.update { it.copy(error = "Alasan perubahan (reason) wajib diisi minimal 5 karakter") }
            return
        }

        scope.launch {
            _uiState.update { it.copy(isSaving = true, error = null, successMessage = null) }
            try {
                // expectedRevision is the revision from the last load or conflict refresh. A fresh
                // random actionId is generated on every call to save.
                val command = TripCommand(
                    requestId = trip.requestId,
                    expectedRevision = state.revision,
                    actionId = java.util.UUID.randomUUID().toString()
                )
                
                // The trimmed reason overrides whatever reason the patch carries.
                val finalPatch = patch.copy(reason = reason)
                val response = lifecycleRepository.edit(command, finalPatch)

                if (response.success) {
                    val successMsg = response.message?.takeIf { it.isNotBlank() } ?: "Perubahan trip berhasil disimpan"
                    _uiState.update { it.copy(isSaving = false, successMessage = successMsg) }
                    // load starts its own coroutine, so onSuccess runs before the reload has
                    // finished.
                    load(trip.requestId)
                    onSuccess()
                } else {
                    val message = response.message.orEmpty()
                    // A conflict is recognised only by keywords in the server message; any other
                    // failure just shows that message, which may be null.
                    val isConflict = message.contains("konflik", ignoreCase = true) 
                            || message.contains("conflict", ignoreCase = true) 
                            || message.contains("revisi", ignoreCase = true)
                    
                    _uiState.update { it.copy(isSaving = false, error = response.message) }
                    if (isConflict) {
                        // After a conflict only the revision is refreshed, and the user's patch
                        // stays as it was. Saving again then sends the edits against the newer
                        // revision.
                        loadAuthoritativeRevision(trip.requestId)
                    }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isSaving = false, error = e.toUserMessage()) }
            }
        }
    }

    /**
     * Updates only the revision field and does so only when the trip is found. Any exception is
     * discarded, so the error set by save remains visible.
     */
    private suspend fun loadAuthoritativeRevision(tripId: Int) {
        try {
            val response = lifecycleRepository.list(requestId = tripId)
            response.data?.firstOrNull { it.requestId == tripId }?.let {
                _uiState.update { state -> state.copy(revision = it.revision) }
            }
        } catch (_: Exception) {
            // Ignore secondary refresh failure
        }
    }
}
