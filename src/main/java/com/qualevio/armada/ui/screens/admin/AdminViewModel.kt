/*
 * Backs the admin trip screen by keeping the signed-in session, the active trip list, master data
 * and a create-trip form in one AdminUiState flow, with every change made through _uiState.update.
 * Stop edits go through syncFormStateWithStops, which works out the trip type, origin, destination
 * and route error again, and then scheduleRouteCheck sends the current location ids to
 * RouteCheckApi after a delay, so that only the newest request can write its result. submitTrip
 * checks the role, the customer block and each required field in a fixed order, then builds one
 * CreateTripRequest with legacy summary fields plus per-stop, per-item and estimated-cargo lists.
 * createTrip sends that request, resets the form and reloads trips on success. Coroutines run in
 * customScope when one is given, otherwise in viewModelScope.
 */
package com.qualevio.armada.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.model.CargoItemRequest
import com.qualevio.armada.data.model.CreateTripRequest
import com.qualevio.armada.data.model.EstimatedCargoInput
import com.qualevio.armada.data.model.MasterArmada
import com.qualevio.armada.data.model.MasterCustomer
import com.qualevio.armada.data.model.MasterDriver
import com.qualevio.armada.data.model.MasterLocation
import com.qualevio.armada.data.model.MasterTripType
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.model.TripStopRequest
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.data.remote.RouteCheckApi
import com.qualevio.armada.data.remote.toUserMessage
import com.qualevio.armada.data.trip.TripLifecycleRepository
import com.qualevio.armada.domain.trip.canCreateTrip
import com.qualevio.armada.domain.trip.canonicalCargoQty
import com.qualevio.armada.ui.screens.dashboard.activeTrips
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The primary constructor lets a caller supply its own scope and route-check delay. A null
 * routeCheckApi turns route checks off entirely, and a null lifecycleRepo sends creates straight
 * to apiService.
 */
@HiltViewModel
class AdminViewModel(
    private val apiService: ArmadaApiService,
    private val userSessionDao: UserSessionDao,
    private val customScope: CoroutineScope?,
    private val routeCheckApi: RouteCheckApi? = null,
    private val routeCheckDelayMs: Long = 500L,
    private val lifecycleRepo: TripLifecycleRepository? = null,
) : ViewModel() {
    
    /**
     * Single source of screen state. Every writer goes through update, so coroutines that finish
     * at the same time replace whole copies instead of overwriting each other's fields.
     */
    private val _uiState = MutableStateFlow(AdminUiState())
    val uiState: StateFlow<AdminUiState> = _uiState.asStateFlow()

    /**
     * Holds the pending route-check coroutine. It is replaced whenever a new id list is scheduled.
     */
    private var routeCheckJob: Job? = null

    /**
     * Resolved on each launch, so a null customScope always falls back to viewModelScope.
     */
    private val scope: CoroutineScope get() = customScope ?: viewModelScope

    /**
     * Used by Hilt. It passes null for customScope and keeps the default 500 ms route-check delay.
     */
    @Inject
    constructor(
        apiService: ArmadaApiService,
        userSessionDao: UserSessionDao,
        routeCheckApi: RouteCheckApi,
        lifecycleRepo: TripLifecycleRepository,
    ) : this(apiService, userSessionDao, null, routeCheckApi, lifecycleRepo = lifecycleRepo)

    /**
     * These three loads run as separate coroutines, and each writes different fields, so the order
     * in which they finish does not matter.
     */
    init {
        loadUserSession()
        loadTrips()
        loadMasterData()
    }

    /**
     * Holds the last id list that scheduleRouteCheck acted on. An equal list returns early, so
     * edits that leave routeCheckLocIds' result unchanged do not restart or cancel a check.
     */
    private var lastRouteCheckIds: List<Int> = emptyList()
    
    /**
     * Reads the stored session once. A failure leaves userSession as it was, and while it stays
     * null submitTrip skips its role check.
     */
    fun loadUserSession() {
        scope.launch {
            try {
                val session = userSessionDao.getSessionDirect()
                _uiState.update { state ->
                    state.copy(userSession = session)
                }
            } catch (e: Exception) {
            }
        }
    }
    
    /**
     * forceRefresh raises the refresh flag instead of the full loading flag. A silent run raises
     * neither flag and never shows an error, and it is dropped while a visible load is still in
     * progress.
     */
    fun loadTrips(forceRefresh: Boolean = false, silent: Boolean = false) {
        // Only visible loads set these flags, so this guard never blocks on another silent load.
        if (silent && (_uiState.value.isLoading || _uiState.value.isRefreshing)) return

        scope.launch {
            try {
                if (!silent) {
                    _uiState.update { it.copy(
                        isLoading = !forceRefresh,
                        isRefreshing = forceRefresh,
                        errorMessage = null
                    ) }
                }
                
                val response = apiService.getTrips()
                if (response.success && response.data != null) {
                    // Only active trips (waiting, approved, ongoing) are listed here.
                    val trips = response.data.activeTrips()
                    // Newest first by requestDate, then plannedStart, then requestId. A missing date
                    // or start compares as "", so those trips sort last.
                    val sorted = trips.sortedWith(
                        compareByDescending<TripItem> { it.requestDate ?: "" }
                            .thenByDescending { it.plannedStart ?: "" }
                            .thenByDescending { it.requestId }
                    )
                    // The full sorted list is kept in trips, and filteredTrips holds the subset for
                    // the current filter. The filter reads selectedFilter inside update, so a tab
                    // change made meanwhile is applied.
                    _uiState.update { it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        trips = sorted,
                        filteredTrips = filterTrips(sorted, it.selectedFilter),
                        errorMessage = null
                    ) }
                } else if (!silent) {
                    // A failed response shows the server message, or the fallback text when that
                    // message is blank.
                    _uiState.update { it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = response.message.ifBlank { "Gagal memuat daftar trip" }
                    ) }
                } else {
                    // A silent failure only clears the flags and keeps the current list and any
                    // error already on screen.
                    _uiState.update { it.copy(isLoading = false, isRefreshing = false) }
                }
            } catch (e: Exception) {
                // A visible load turns the exception into a user message through toUserMessage.
                if (!silent) {
                    _uiState.update { it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = e.toUserMessage()
                    ) }
                } else {
                    _uiState.update { it.copy(isLoading = false, isRefreshing = false) }
                }
            }
        }
    }
    
    /**
     * On success it stores the master lists and passes the current form through withLockedCustomer
     * with the new data. A failed or thrown request leaves both unchanged, with no error shown.
     */
    fun loadMasterData() {
        scope.launch {
            try {
                val response = apiService.getMasterData()
                if (response.success && response.data != null) {
                    _uiState.update { state ->
                        state.copy(
                            masterData = response.data,
                            formState = withLockedCustomer(state.formState, response.data)
                        )
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
    
    /**
     * Filters the stored full list again, so switching tabs needs no network call.
     */
    fun setFilter(filter: TripFilterTab) {
        _uiState.update { state ->
            state.copy(selectedFilter = filter, filteredTrips = filterTrips(state.trips, filter))
        }
    }

    /**
     * Status matching ignores case, so Ongoing and ONGOING both fall under ONGOING. Any other
     * status appears only under ALL.
     */
    fun filterTrips(trips: List<TripItem>, filter: TripFilterTab): List<TripItem> = when (filter) {
        TripFilterTab.ALL -> trips
        TripFilterTab.WAITING -> trips.filter { it.status.equals("waiting", ignoreCase = true) }
        TripFilterTab.APPROVED -> trips.filter { it.status.equals("approved", ignoreCase = true) }
        TripFilterTab.ONGOING -> trips.filter { it.status.equals("ongoing", ignoreCase = true) }
    }

    /**
     * Classifies by stop counts, where zero counts the same as one. For example, 3 pickups and 1
     * drop give 2 to Multiple Pickup, 2 and 2 give 4 to Multiple Trip, and 0 and 0 give 1 to
     * Single Trip.
     */
    fun calculateTripType(pickupCount: Int, dropCount: Int): Pair<Int, String> = when {
        pickupCount <= 1 && dropCount <= 1 -> 1 to "Single Trip"
        pickupCount > 1 && dropCount <= 1 -> 2 to "Multiple Pickup"
        pickupCount <= 1 && dropCount > 1 -> 3 to "Multiple Drop"
        else -> 4 to "Multiple Trip"
    }

    /**
     * Stops with no location or a non-positive id are ignored, and repeats within one side are
     * allowed. Only an id found on both sides fails: pickups 5 and 7 with drop 7 return the error,
     * while pickups 5 and 5 with drop 9 return null.
     */
    fun validateRouteDistinct(pickupStops: List<StopFormState>, dropStops: List<StopFormState>): String? {
        val pickupIds = pickupStops.mapNotNull { it.selectedLocation?.idInt }.filter { it > 0 }.toSet()
        val dropIds = dropStops.mapNotNull { it.selectedLocation?.idInt }.filter { it > 0 }.toSet()
        return if (pickupIds.intersect(dropIds).isNotEmpty()) {
            "Lokasi asal dan tujuan tidak boleh sama!"
        } else {
            null
        }
    }

    /**
     * Every stop edit passes through here so the derived fields match the stop lists. The trip
     * type comes from the stop counts, the origin from the first pickup, the destination from the
     * last drop, and qtyPickup and suratJalanNo from the first pickup. A missing or blank stop
     * value keeps the previous derived value instead of clearing it.
     */
    private fun syncFormStateWithStops(
        current: CreateTripFormState,
        newPickupStops: List<StopFormState> = current.pickupStops,
        newDropStops: List<StopFormState> = current.dropStops,
    ): CreateTripFormState {
        val (tripTypeId, tripTypeName) = calculateTripType(newPickupStops.size, newDropStops.size)
        val routeError = validateRouteDistinct(newPickupStops, newDropStops)
        val firstPickup = newPickupStops.firstOrNull()
        val lastDrop = newDropStops.lastOrNull()
        // masterData is read from _uiState.value, not from the state that the caller's update
        // block is working on.
        val masterData = _uiState.value.masterData
        // When master data has no trip type with the derived id, a MasterTripType is built from
        // that id and its label.
        return current.copy(
            pickupStops = newPickupStops,
            dropStops = newDropStops,
            detectedTripTypeId = tripTypeId,
            detectedTripType = tripTypeName,
            routeValidationError = routeError,
            selectedOrigin = firstPickup?.selectedLocation ?: current.selectedOrigin,
            selectedDestination = lastDrop?.selectedLocation ?: current.selectedDestination,
            selectedTripType = masterData?.tripTypes?.firstOrNull { it.idInt == tripTypeId } ?: MasterTripType(tripTypeId.toString(), tripTypeName),
            qtyPickup = firstPickup?.qty?.takeIf { it.isNotBlank() } ?: current.qtyPickup,
            suratJalanNo = firstPickup?.suratJalanNo?.takeIf { it.isNotBlank() } ?: current.suratJalanNo,
            validationError = when {
                // A new route error does not replace the validation message on screen. It stays
                // only in routeValidationError until submitTrip copies it across.
                routeError != null -> current.validationError
                // Clears the same-location message once the route is distinct again, and leaves
                // every other message in place.
                current.validationError == "Lokasi asal dan tujuan tidak boleh sama!" -> null
                else -> current.validationError
            },
        )
    }

    /**
     * Every caller runs this after its update block has finished, so it reads the form as already
     * committed.
     */
    private fun scheduleRouteCheck() {
        val api = routeCheckApi ?: return
        val ids = routeCheckLocIds(_uiState.value.formState)
        // A repeated id list returns before the cancel, so a check already in flight for the same
        // ids is allowed to finish.
        if (ids == lastRouteCheckIds) return
        lastRouteCheckIds = ids

        // Cancelling the pending job means only the newest id list can write routeCheck.
        routeCheckJob?.cancel()
        // With fewer than three ids there is nothing to check. The panel is hidden at once, and
        // because the pending job was just cancelled, no stale result can bring it back.
        if (ids.size < 3) {
            _uiState.update { it.copy(routeCheck = RouteCheckState.Hidden) }
            return
        }

        routeCheckJob = scope.launch {
            val result = try {
                // This wait is the debounce: quick edits cancel the job while it waits, so only
                // the last id list reaches the API.
                delay(routeCheckDelayMs)
                val response = api.checkRoute(ids.joinToString(","))
                if (response.success) response.data?.toState() else null
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                null
            }
            // An unsuccessful response or null data also ends as Hidden.
            _uiState.update { it.copy(routeCheck = result ?: RouteCheckState.Hidden) }
        }
    }

    /**
     * Appends an empty stop. Going from 1 to 2 pickups with 1 drop changes the detected type from
     * Single Trip to Multiple Pickup.
     */
    fun addPickupStop() {
        _uiState.update { state ->
            val updatedPickups = state.formState.pickupStops + StopFormState()
            state.copy(formState = syncFormStateWithStops(state.formState, newPickupStops = updatedPickups))
        }
        scheduleRouteCheck()
    }

    /**
     * At least one pickup always remains, and an out-of-range index changes nothing. Returning the
     * same state leaves the flow as it was.
     */
    fun removePickupStop(index: Int) {
        _uiState.update { state ->
            if (state.formState.pickupStops.size <= 1 || index < 0 || index >= state.formState.pickupStops.size) return@update state
            val updated = state.formState.pickupStops.toMutableList().apply { removeAt(index) }
            state.copy(formState = syncFormStateWithStops(state.formState, newPickupStops = updated))
        }
        scheduleRouteCheck()
    }

    /**
     * A null argument means keep the current value, so a field cannot be set to null here, only to
     * another value such as an empty string. A new location on index 0 also moves selectedOrigin.
     */
    fun updatePickupStop(
        index: Int,
        location: MasterLocation? = null,
        qty: String? = null,
        suratJalanNo: String? = null,
        remarks: String? = null,
    ) {
        _uiState.update { state ->
            if (index < 0 || index >= state.formState.pickupStops.size) return@update state
            val updated = state.formState.pickupStops.toMutableList().apply {
                val current = this[index]
                this[index] = current.copy(
                    selectedLocation = location ?: current.selectedLocation,
                    qty = qty ?: current.qty,
                    suratJalanNo = suratJalanNo ?: current.suratJalanNo,
                    remarks = remarks ?: current.remarks,
                )
            }
            state.copy(formState = syncFormStateWithStops(state.formState, newPickupStops = updated))
        }
        scheduleRouteCheck()
    }

    /**
     * Appends an empty drop. With 1 pickup, going from 1 to 2 drops changes the type to Multiple
     * Drop.
     */
    fun addDropStop() {
        _uiState.update { state ->
            val updatedDrops = state.formState.dropStops + StopFormState()
            state.copy(formState = syncFormStateWithStops(state.formState, newDropStops = updatedDrops))
        }
        scheduleRouteCheck()
    }

    /**
     * Same guards as removePickupStop: one drop always remains, and a bad index is ignored.
     */
    fun removeDropStop(index: Int) {
        _uiState.update { state ->
            if (state.formState.dropStops.size <= 1 || index < 0 || index >= state.formState.dropStops.size) return@update state
            val updated = state.formState.dropStops.toMutableList().apply { removeAt(index) }
            state.copy(formState = syncFormStateWithStops(state.formState, newDropStops = updated))
        }
        scheduleRouteCheck()
    }

    /**
     * Works like updatePickupStop. A new location on the last drop also moves selectedDestination
     * through syncFormStateWithStops.
     */
    fun updateDropStop(
        index: Int,
        location: MasterLocation? = null,
        qty: String? = null,
        suratJalanNo: String? = null,
        remarks: String? = null,
    ) {
        _uiState.update { state ->
            if (index < 0 || index >= state.formState.dropStops.size) return@update state
            val updated = state.formState.dropStops.toMutableList().apply {
                val current = this[index]
                this[index] = current.copy(
                    selectedLocation = location ?: current.selectedLocation,
                    qty = qty ?: current.qty,
                    suratJalanNo = suratJalanNo ?: current.suratJalanNo,
                    remarks = remarks ?: current.remarks,
                )
            }
            state.copy(formState = syncFormStateWithStops(state.formState, newDropStops = updated))
        }
        scheduleRouteCheck()
    }

    /**
     * Does nothing at all while master data marks the customer as locked.
     */
    fun updateCustomer(customer: MasterCustomer) {
        if (_uiState.value.masterData?.customerLocked == true) return
        _uiState.update { state ->
            state.copy(
                formState = state.formState.copy(
                    selectedCustomer = customer,
                    validationError = null
                )
            )
        }
    }

    /**
     * Sets the armada and, when possible, the linked driver, then asks the server for SE and
     * approval numbers for that armada.
     */
    fun updateArmada(armada: MasterArmada) {
        _uiState.update { state ->
            // Auto-assign driver yang terkait dengan armada
            val drivers = state.masterData?.drivers
            // The linked driver replaces the current one only when master data contains it.
            // Otherwise the driver already chosen stays.
            val masterDriver = if (armada.driverId != null && drivers != null) {
                drivers.find { it.idInt == armada.driverId }
            } else null

            state.copy(
                formState = state.formState.copy(
                    selectedArmada = armada,
                    selectedDriver = masterDriver ?: state.formState.selectedDriver,
                    validationError = null
                )
            )
        }

        // Background: hitung SE No + Approval No untuk armada yang baru dipilih
        if (armada.idInt > 0) {
            // Today's date on the device, formatted as yyyy-MM-dd, is sent together with the
            // armada id.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(Date())
            // Each armada selection starts its own request and none is cancelled, so a response
            // is written only while its armada is still the selected one. Blank codes from the
            // server keep the current values.
            scope.launch {
                try {
                    val response = apiService.generateCodes(armada.idInt, today)
                    if (response.success && response.data != null) {
                        _uiState.update { state ->
                            if (state.formState.selectedArmada?.idInt != armada.idInt) return@update state
                            state.copy(
                                formState = state.formState.copy(
                                    seNo = response.data.seNo.ifBlank { state.formState.seNo },
                                    approvalNo = response.data.approvalNo.ifBlank { state.formState.approvalNo }
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
    
    /**
     * Overrides any driver that updateArmada filled in automatically.
     */
    fun updateDriver(driver: MasterDriver) {
        _uiState.update { state ->
            state.copy(
                formState = state.formState.copy(
                    selectedDriver = driver,
                    validationError = null
                )
            )
        }
    }
    
    /**
     * Sets the first pickup's location, creating one stop if the list is empty. In single-trip
     * mode it also moves every cargo item's origin to the new location.
     */
    fun updateOrigin(origin: MasterLocation) {
        _uiState.update { state ->
            val updatedPickups = if (state.formState.pickupStops.isNotEmpty()) {
                state.formState.pickupStops.toMutableList().apply {
                    this[0] = this[0].copy(selectedLocation = origin)
                }
            } else {
                listOf(StopFormState(selectedLocation = origin))
            }

            // Update existing cargo items if they were auto-synced (single trip)
            val updatedCargo = if (state.formState.isSingleTrip) {
                state.formState.cargoItems.map { it.copy(originLocation = origin) }
            } else {
                state.formState.cargoItems
            }

            // inputOrigin follows the origin in single-trip mode. Otherwise it is only filled in
            // when it is still null.
            var newState = state.formState.copy(
                selectedOrigin = origin,
                validationError = null,
                cargoItems = updatedCargo,
                // Sync input origin for single trip or if input origin is empty
                inputOrigin = if (state.formState.isSingleTrip) origin else (state.formState.inputOrigin ?: origin)
            )
            
            // Stops are synced last, so selectedOrigin ends as the first pickup's location, which
            // is origin here.
            state.copy(
                formState = syncFormStateWithStops(
                    newState,
                    newPickupStops = updatedPickups,
                )
            )
        }
        scheduleRouteCheck()
    }
    
    /**
     * Replaces the last drop, not the first. With drops A and B, choosing C gives A and C.
     */
    fun updateDestination(destination: MasterLocation) {
        _uiState.update { state ->
            val updatedDrops = if (state.formState.dropStops.isNotEmpty()) {
                state.formState.dropStops.toMutableList().apply {
                    val idx = lastIndex
                    this[idx] = this[idx].copy(selectedLocation = destination)
                }
            } else {
                listOf(StopFormState(selectedLocation = destination))
            }
            
            state.copy(
                formState = syncFormStateWithStops(
                    state.formState.copy(selectedDestination = destination, validationError = null),
                    newDropStops = updatedDrops,
                )
            )
        }
        scheduleRouteCheck()
    }
    
    /**
     * The chosen type lasts only until the next stop edit, when syncFormStateWithStops works it
     * out again from the stop counts.
     */
    fun updateTripType(tripType: MasterTripType) {
        _uiState.update { state ->
            state.copy(
                formState = state.formState.copy(
                    selectedTripType = tripType,
                    validationError = null
                )
            )
        }
    }
    
    /**
     * A manual value here is replaced by a later generateCodes response for the same armada,
     * unless the returned code is blank.
     */
    fun updateSeNo(seNo: String) {
        _uiState.update { state ->
            state.copy(
                formState = state.formState.copy(
                    seNo = seNo,
                    validationError = null
                )
            )
        }
    }
    
    /**
     * Subject to the same generateCodes overwrite as updateSeNo.
     */
    fun updateApprovalNo(approvalNo: String) {
        _uiState.update { state ->
            state.copy(
                formState = state.formState.copy(
                    approvalNo = approvalNo,
                    validationError = null
                )
            )
        }
    }
    
    /**
     * Writes the first pickup's qty directly, without syncFormStateWithStops or a route check.
     * Adding or removing a cargo item later rewrites qtyPickup from the item list.
     */
    fun updateQtyPickup(qtyPickup: String) {
        _uiState.update { state ->
            val updatedPickups = if (state.formState.pickupStops.isNotEmpty()) {
                state.formState.pickupStops.toMutableList().apply {
                    this[0] = this[0].copy(qty = qtyPickup)
                }
            } else {
                listOf(StopFormState(qty = qtyPickup))
            }

            state.copy(
                formState = state.formState.copy(
                    qtyPickup = qtyPickup,
                    validationError = null,
                    pickupStops = updatedPickups,
                )
            )
        }
    }
    
    /**
     * Works like updateQtyPickup but leaves validationError as it is.
     */
    fun updateSuratJalanNo(suratJalanNo: String) {
        _uiState.update { state ->
            val updatedPickups = if (state.formState.pickupStops.isNotEmpty()) {
                state.formState.pickupStops.toMutableList().apply {
                    this[0] = this[0].copy(suratJalanNo = suratJalanNo)
                }
            } else {
                listOf(StopFormState(suratJalanNo = suratJalanNo))
            }

            state.copy(
                formState = state.formState.copy(
                    suratJalanNo = suratJalanNo,
                    pickupStops = updatedPickups,
                )
            )
        }
    }
    
    /**
     * Any count below 1, including 0 and negatives, is stored as 1.
     */
    fun updateTripCount(count: Int) {
        _uiState.update { state ->
            state.copy(
                formState = state.formState.copy(
                    tripCount = maxOf(1, count)
                )
            )
        }
    }
    
    fun updateRemarks(remarks: String) {
        _uiState.update { state ->
            state.copy(
                formState = state.formState.copy(
                    remarks = remarks
                )
            )
        }
    }

    /**
     * Turning single-trip on copies selectedOrigin into inputOrigin when one is set. Turning it
     * off keeps inputOrigin. Existing cargo items are not changed here.
     */
    fun setSingleTrip(isSingle: Boolean) {
        _uiState.update { state ->
            val form = state.formState
            val newInputOrigin = if (isSingle) {
                form.selectedOrigin ?: form.inputOrigin
            } else {
                form.inputOrigin
            }
            
            state.copy(
                formState = form.copy(
                    isSingleTrip = isSingle,
                    inputOrigin = newInputOrigin
                )
            )
        }
    }

    /**
     * A null argument keeps the current input. In single-trip mode with an origin chosen, the
     * origin argument is ignored and selectedOrigin is used.
     */
    fun updateCargoInput(
        qty: String? = null,
        unit: String? = null,
        origin: MasterLocation? = null,
        suratJalan: String? = null,
        remarks: String? = null
    ) {
        _uiState.update { state ->
            val form = state.formState
            val effectiveOrigin = if (form.isSingleTrip && form.selectedOrigin != null) {
                form.selectedOrigin
            } else {
                origin ?: form.inputOrigin
            }
            
            state.copy(
                formState = form.copy(
                    inputQty = qty ?: form.inputQty,
                    inputUnit = unit ?: form.inputUnit,
                    inputOrigin = effectiveOrigin,
                    inputSuratJalan = suratJalan ?: form.inputSuratJalan,
                    inputRemarks = remarks ?: form.inputRemarks
                )
            )
        }
    }

    /**
     * qtyStr becomes the plain decimal text of qty, so summaries show the number unchanged.
     */
    fun addCargoItem(
        qty: Int,
        unit: String,
        origin: MasterLocation,
        suratJalanNo: String = "",
        remarks: String = "",
        jenisBarang: String = ""
    ) {
        addCargoItemInternal(qty, qty.toString(), unit, origin, suratJalanNo, remarks, jenisBarang)
    }

    fun addCargoItem(
        qtyStr: String,
        unit: String,
        origin: MasterLocation,
        suratJalanNo: String = "",
        remarks: String = "",
        jenisBarang: String = ""
    ) {
        // A comma is read as a decimal point and the fraction is cut off. For example, 2,5 becomes
        // qty 2 while the text 2,5 is kept for display.
        val normalized = qtyStr.replace(',', '.')
        // Text that is not a number, such as an empty string or abc, counts as 1.
        val qtyNum = normalized.toDoubleOrNull()?.toInt() ?: 1
        addCargoItemInternal(qtyNum, qtyStr, unit, origin, suratJalanNo, remarks, jenisBarang)
    }

    /**
     * Shared by both overloads. qtyNum is what submitTrip sends as the item qty, and qtyStr keeps
     * the text as typed for the summary and estimated cargo.
     */
    private fun addCargoItemInternal(
        qtyNum: Int,
        qtyStr: String,
        unit: String,
        origin: MasterLocation,
        suratJalanNo: String,
        remarks: String,
        jenisBarang: String,
    ) {
        _uiState.update { state ->
            val form = state.formState
            
            // If single trip is ON, force origin to be selected_origin
            val effectiveOrigin = if (form.isSingleTrip && form.selectedOrigin != null) {
                form.selectedOrigin
            } else {
                origin
            }

            val newItem = CargoItemState(
                qty = qtyNum,
                unit = unit,
                originLocation = effectiveOrigin,
                suratJalanNo = suratJalanNo,
                remarks = remarks,
                jenisBarang = jenisBarang,
                qtyStr = qtyStr,
            )
            // The summary uses the typed text when there is one. Items 2,5 kg and 3 box give the
            // summary 2,5 kg, 3 box.
            val updatedCargo = form.cargoItems + newItem
            
            // Also update the legacy qtyPickup summary
            val legacyQty = updatedCargo.joinToString(", ") { "${it.qtyStr ?: it.qty} ${it.unit}" }

            // Clears the per-item inputs for the next entry but keeps inputUnit and inputOrigin.
            // The validation message is cleared only if it was the empty-cargo message.
            state.copy(
                formState = form.copy(
                    cargoItems = updatedCargo,
                    qtyPickup = legacyQty,
                    inputQty = "1", // Reset for next input
                    inputSuratJalan = "",
                    inputRemarks = "",
                    validationError = if (form.validationError == "Tambahkan minimal 1 barang ke dalam muatan!") null else form.validationError
                )
            )
        }
        // Rescheduled like a stop edit, and skipped by the early return when the ids are
        // unchanged.
        scheduleRouteCheck()
    }

    fun updateTripDate(date: String) {
        _uiState.update { state ->
            state.copy(formState = state.formState.copy(tripDate = date))
        }
    }

    /**
     * Both times are always replaced, so passing null clears one.
     */
    fun updatePlannedTimes(start: String?, end: String?) {
        _uiState.update { state ->
            state.copy(formState = state.formState.copy(
                plannedStart = start,
                plannedEnd = end,
            ))
        }
    }

    /**
     * An out-of-range index changes nothing. Unlike adding an item, removing one leaves
     * validationError alone, and removing the last item sets qtyPickup to an empty string.
     */
    fun removeCargoItem(index: Int) {
        _uiState.update { state ->
            val form = state.formState
            if (index < 0 || index >= form.cargoItems.size) return@update state
            val updatedCargo = form.cargoItems.toMutableList().apply { removeAt(index) }
            val legacyQty = updatedCargo.joinToString(", ") { "${it.qtyStr ?: it.qty} ${it.unit}" }
            
            state.copy(
                formState = form.copy(
                    cargoItems = updatedCargo,
                    qtyPickup = legacyQty
                )
            )
        }
        scheduleRouteCheck()
    }

    /**
     * Starts a fresh form, passed through withLockedCustomer, and reschedules the route check
     * against it.
     */
    fun resetForm() {
        _uiState.update { state ->
            state.copy(formState = withLockedCustomer(CreateTripFormState(), state.masterData))
        }
        scheduleRouteCheck()
    }
    /**
     * Checks run in a fixed order and stop at the first failure, which puts exactly one message in
     * validationError. Only when every check passes is the request built and passed to createTrip.
     */
    fun submitTrip(onSuccess: () -> Unit = {}) {
        // A null role is read as empty. The role check applies only once a session has loaded, so
        // with no session it is skipped.
        val role = _uiState.value.userSession?.role ?: ""
        if (_uiState.value.userSession != null && !canCreateTrip(role)) {
            _uiState.update { state ->
                state.copy(formState = state.formState.copy(validationError = "Akses ditolak: Hanya Admin yang dapat membuat trip"))
            }
            return
        }
        // A customer-blocked flag in master data stops the submit before any field checks.
        if (_uiState.value.masterData?.customerBlocked == true) {
            _uiState.update { state ->
                state.copy(formState = state.formState.copy(validationError = "Akun PIC belum dikaitkan ke customer, hubungi IT"))
            }
            return
        }
        // Read once after the gate checks, so the request is built from this snapshot even if the
        // form changes during the build.
        val state = _uiState.value
        val formState = state.formState
        
        // Validasi per komponen
        if (formState.selectedCustomer == null) {
            _uiState.update { it.copy(formState = it.formState.copy(validationError = "Pilih Customer terlebih dahulu")) }; return
        }
        if (formState.selectedArmada == null) {
            _uiState.update { it.copy(formState = it.formState.copy(validationError = "Pilih Armada terlebih dahulu")) }; return
        }
        if (formState.selectedDriver == null) {
            _uiState.update { it.copy(formState = it.formState.copy(validationError = "Pilih Driver terlebih dahulu")) }; return
        }
        // Every pickup stop needs a location, not just the first one.
        if (formState.pickupStops.any { it.selectedLocation == null } || formState.selectedOrigin == null) {
            _uiState.update { it.copy(formState = it.formState.copy(validationError = "Pilih Lokasi Asal terlebih dahulu")) }; return
        }
        if (formState.dropStops.any { it.selectedLocation == null } || formState.selectedDestination == null) {
            _uiState.update { it.copy(formState = it.formState.copy(validationError = "Pilih Lokasi Tujuan terlebih dahulu")) }; return
        }
        // The route error held by syncFormStateWithStops reaches validationError only here.
        if (formState.routeValidationError != null) {
            _uiState.update { it.copy(formState = it.formState.copy(validationError = formState.routeValidationError)) }; return
        }
        if (formState.seNo.isBlank()) {
            _uiState.update { it.copy(formState = it.formState.copy(validationError = "Nomor SE tidak boleh kosong")) }; return
        }
        if (formState.approvalNo.isBlank()) {
            _uiState.update { it.copy(formState = it.formState.copy(validationError = "Nomor Approval tidak boleh kosong")) }; return
        }
        // From here on cargoItems is not empty, so the first-item fallbacks below always find an
        // item.
        if (formState.cargoItems.isEmpty()) {
            _uiState.update { it.copy(formState = it.formState.copy(validationError = "Tambahkan minimal 1 barang ke dalam muatan!")) }; return
        }

        // Build per-stop cargo_items (each item carries its own origin_id)
        val cargoItemsJson = formState.cargoItems.map { item ->
            CargoItemRequest(
                qty = item.qty,
                unit = item.unit,
                locId = item.originLocation.idInt,
                suratJalanNo = item.suratJalanNo.trim().takeIf { it.isNotBlank() },
                remarks = item.remarks.trim().takeIf { it.isNotBlank() }
            )
        }

        // Drop location ids, falling back to the selected destination
        val dropIdsFromStops = formState.dropStops
            .mapNotNull { it.selectedLocation?.idInt }
            .filter { it > 0 }
            .ifEmpty { listOfNotNull(formState.selectedDestination?.idInt) }

        // Legacy summary fields
        val legacyQtyPickup = formState.cargoItems.joinToString(", ") { "${it.qty} ${it.unit}" }
        // Joins the non-blank item numbers. When there are none it uses the form's suratJalanNo,
        // and when that is blank too it sends null.
        val legacySuratJalan = formState.cargoItems
            .mapNotNull { it.suratJalanNo.trim().takeIf { s -> s.isNotBlank() } }
            .joinToString(", ")
            .takeIf { it.isNotBlank() }
            ?: formState.suratJalanNo.trim().takeIf { it.isNotBlank() }
        // Always the first cargo item's origin id, because the empty-cargo check has already
        // passed.
        val legacyOriginId = formState.cargoItems.firstOrNull()?.originLocation?.idInt
            ?: formState.pickupStops.firstOrNull()?.selectedLocation?.idInt
            ?: formState.selectedOrigin?.idInt
            ?: 0
        // The last positive drop id. When no drop id is positive, the selected destination's id is
        // used instead.
        val legacyDestId = dropIdsFromStops.lastOrNull()
            ?: formState.dropStops.lastOrNull()?.selectedLocation?.idInt
            ?: formState.selectedDestination?.idInt
            ?: 0

        // This type comes from distinct cargo origins and distinct drop ids, not from the form's
        // stop counts. Two items from origin 5 with drops 8 and 9 give counts 1 and 2, so type 3.
        val tripTypeId = calculateTripType(
            formState.cargoItems.map { it.originLocation.idInt }.distinct().size,
            dropIdsFromStops.distinct().size,
        ).first

        // Build stop requests (pickup + drop) from form state.
        // Quantity per pickup = aggregated quantities of cargo items with that origin.
        val stopsJson = mutableListOf<TripStopRequest>()
        // Aggregate cargo qty per pickup location id
        val qtyByLoc = mutableMapOf<Int, MutableList<CargoItemState>>()
        // Groups cargo items by origin id, keeping ids in the order they are first seen.
        formState.cargoItems.forEach { item ->
            val loc = item.originLocation.idInt
            qtyByLoc.getOrPut(loc) { mutableListOf() }.add(item)
        }
        // Pickup ids: any pickupStops entry with a location + all cargo origins (covers the first stop
        // even if it has no cargo rows yet), deduplicated.
        val pickupIds = (formState.pickupStops.mapNotNull { it.selectedLocation?.idInt }.filter { it > 0 } +
            qtyByLoc.keys).distinct()
        // Pickups follow the stop order, then any cargo origins that are not stops. With stop 5
        // and items 2 kg from 5 and 3 box from 7, this gives pickup 5 with 2 kg and pickup 7 with
        // 3 box.
        pickupIds.forEach { locId ->
            val items = qtyByLoc[locId] ?: emptyList()
            // A pickup with no cargo uses its stop's typed qty, or an empty string when there is
            // none.
            val qty = if (items.isEmpty()) {
                // Fall back to the pickupStops qty for this id
                formState.pickupStops.find { it.selectedLocation?.idInt == locId }?.qty?.trim() ?: ""
            } else items.joinToString(", ") { "${it.qty} ${it.unit}" }
            // Surat jalan numbers are joined with a comma and remarks with a semicolon. Either
            // becomes null when nothing is left after trimming.
            val sj = items.mapNotNull { it.suratJalanNo.trim().takeIf { s -> s.isNotBlank() } }
                .joinToString(", ").takeIf { it.isNotBlank() }
            val rem = items.mapNotNull { it.remarks.trim().takeIf { s -> s.isNotBlank() } }
                .joinToString("; ").takeIf { it.isNotBlank() }
            stopsJson.add(TripStopRequest(stopType = "pickup", locId = locId, qty = qty, suratJalanNo = sj, remarks = rem))
        }
        // Drop stops keep their form order and send their qty text trimmed as typed.
        formState.dropStops.forEach { s ->
            val locId = s.selectedLocation?.idInt ?: return@forEach
            stopsJson.add(TripStopRequest(
                stopType = "drop",
                locId = locId,
                qty = s.qty.trim(),
                suratJalanNo = s.suratJalanNo.trim().takeIf { it.isNotBlank() },
                remarks = s.remarks.trim().takeIf { it.isNotBlank() },
            ))
        }

        // Estimated cargo list — only origins that allow initial cargo, with canonical quantities.
        val estimatedCargoJson = formState.cargoItems
            .filter { it.originLocation.initialCargoAllowed }
            .map { item ->
                val raw = item.qtyStr ?: item.qty.toString()
                // When canonicalCargoQty returns null, the raw text is kept.
                val canonical = canonicalCargoQty(raw) ?: raw
                // The goods type falls back to the remarks, then to Barang.
                EstimatedCargoInput(
                    locId = item.originLocation.idInt,
                    jenisBarang = item.jenisBarang.takeIf { it.isNotBlank() } ?: item.remarks.takeIf { it.isNotBlank() } ?: "Barang",
                    qty = canonical,
                    unit = item.unit,
                )
            }

        // The legacy single fields and the per-stop, per-item lists all go in one request.
        val request = CreateTripRequest(
            customerId = formState.selectedCustomer.idInt,
            armadaId = formState.selectedArmada.idInt,
            driverId = formState.selectedDriver.idInt,
            tripId = tripTypeId,
            origin = legacyOriginId,
            destination = legacyDestId,
            approvalNo = formState.approvalNo.trim(),
            seNo = formState.seNo.trim(),
            qtyPickup = legacyQtyPickup,
            suratJalanNo = legacySuratJalan,
            tripCount = formState.tripCount,
            remarks = formState.remarks.trim().takeIf { it.isNotBlank() },
            cp = formState.selectedCustomer.cp,
            phone = formState.selectedCustomer.phone,
            platNo = formState.selectedArmada.platNo,
            stops = stopsJson,
            items = cargoItemsJson,
            destinations = dropIdsFromStops,
            pickups = pickupIds,
            estimatedItems = estimatedCargoJson,
            tripDate = formState.tripDate,
            plannedStart = formState.plannedStart,
            plannedEnd = formState.plannedEnd,
        )
        createTrip(request, onSuccess)
    }
    
    /**
     * Public, so a request prepared elsewhere can be sent directly. isSubmitting stays true until
     * a success, a failure or an exception clears it.
     */
    fun createTrip(request: CreateTripRequest, onSuccess: () -> Unit = {}) {
        scope.launch {
            _uiState.update { 
                it.copy(
                    isSubmitting = true,
                    errorMessage = null,
                    createSuccessMessage = null
                )
            }
            
            try {
                // lifecycleRepo handles the create when one is supplied. Otherwise the request
                // goes to apiService.
                val response = lifecycleRepo?.create(request) ?: apiService.createTrip(request)
                
                // On success the form is rebuilt as in resetForm, the route check is rescheduled
                // against it, the list reloads with a visible spinner, and onSuccess runs inside
                // this coroutine.
                if (response.success) {
                    _uiState.update { state ->
                        state.copy(
                            isSubmitting = false,
                            createSuccessMessage = response.message?.takeIf { it.isNotBlank() } ?: "Permohonan trip berhasil dibuat",
                            formState = withLockedCustomer(CreateTripFormState(), state.masterData)
                        )
                    }
                    scheduleRouteCheck()
                    loadTrips()
                    onSuccess()
                } else {
                    // A failure keeps the form so the user can retry, and shows the server message
                    // or the fallback text.
                    _uiState.update { 
                        it.copy(
                            isSubmitting = false,
                            errorMessage = response.message?.takeIf { it.isNotBlank() } ?: "Gagal membuat permohonan trip"
                        )
                    }
                }
            } catch (e: Exception) {
                // An exception also keeps the form and shows the mapped user message.
                _uiState.update { 
                    it.copy(
                        isSubmitting = false,
                        errorMessage = e.toUserMessage()
                    )
                }
            }
        }
    }
    
    /**
     * Clears only the screen-level error. Form validation messages are cleared by
     * clearValidationError.
     */
    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }
    
    /**
     * Hides the create confirmation. It stays set until this is called or the next submit starts.
     */
    fun clearSuccessMessage() {
        _uiState.update { it.copy(createSuccessMessage = null) }
    }
    
    /**
     * Clears the form message. routeValidationError is left alone, so a submit can raise it again.
     */
    fun clearValidationError() {
        _uiState.update { state ->
            state.copy(
                formState = state.formState.copy(validationError = null)
            )
        }
    }
    

}
