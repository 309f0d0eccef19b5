/*
 * Holds one trip's detail screen as a single observable state, which the UI changes only through
 * this view model's methods. Loading runs fetchTrip and then applyTrip. applyTrip publishes the
 * trip and, on first load or when the active stop changes, rebuilds the pickup, drop and POD forms
 * from the draft stores on the io dispatcher. Every form edit updates the state first, then
 * persistDrafts writes a snapshot of it under draftWriteLock. Pickup and drop confirmations take
 * either a multipart surat-jalan request or a revision-checked command through
 * InspectionSubmission. Both paths end in finishStop, which refetches the trip and reads the
 * drafts for the next stop, while readEpoch lets submitPod skip a POD clear that a newer draft
 * load has overtaken.
 */
package com.qualevio.armada.ui.screens.detail

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.model.CargoInput
import com.qualevio.armada.data.model.TripActionRequest
import com.qualevio.armada.data.model.TripCommand
import com.qualevio.armada.data.model.TripCommandData
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.model.TripStop
import com.qualevio.armada.data.pod.DropDraft
import com.qualevio.armada.data.pod.DropDraftV2
import com.qualevio.armada.data.pod.InspectionDraftStore
import com.qualevio.armada.data.pod.PickupDraft
import com.qualevio.armada.data.pod.PickupDraftV2
import com.qualevio.armada.data.pod.PodDraftStore
import com.qualevio.armada.data.pod.SuratJalanDraftState
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.data.remote.toUserMessage
import com.qualevio.armada.data.trip.TripLifecycleRepository
import com.qualevio.armada.data.trip.TripStartCoordinator
import com.qualevio.armada.service.tracking.LocationTrackingService
import com.qualevio.armada.ui.screens.driver.PodImageProcessor
import com.qualevio.armada.ui.screens.driver.SuratJalanDraft
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * State and actions of one trip's detail screen: loading and refreshing the trip, the driver's
 * start, arrival, pickup, drop and POD steps with their drafts, and the PIC's decision.
 */
@HiltViewModel
class TripDetailViewModel internal constructor(
    private val apiService: ArmadaApiService,
    internal val podDraftStore: PodDraftStore,
    internal val inspectionDraftStore: InspectionDraftStore?,
    private val lifecycleRepository: TripLifecycleRepository,
    internal val userSessionDao: UserSessionDao?,
    internal val io: CoroutineDispatcher,
) : ViewModel() {

    /**
     * Hilt builds through this constructor, which fixes the dispatcher to Dispatchers.IO. The
     * internal primary constructor also accepts another dispatcher and a null draft store or
     * session DAO. Code here that uses those nullable values returns early, skips the call, or
     * falls back to 0.
     */
    @Inject
    constructor(
        apiService: ArmadaApiService,
        podDraftStore: PodDraftStore,
        inspectionDraftStore: InspectionDraftStore,
        lifecycleRepository: TripLifecycleRepository,
        userSessionDao: UserSessionDao,
    ) : this(apiService, podDraftStore, inspectionDraftStore, lifecycleRepository, userSessionDao, Dispatchers.IO)

    /**
     * Internal, so helpers that receive this view model can reach it. All writes here go through
     * update, so edits from several coroutines are each applied to the latest value.
     */
    internal val _uiState = MutableStateFlow(TripDetailUiState())
    val uiState: StateFlow<TripDetailUiState> = _uiState.asStateFlow()

    /** True once a submission reports that this driver no longer holds the trip. */
    private val _lostAssignment = MutableStateFlow(false)
    /**
     * Set only by handleResult's LostAssignment branch and never reset by this class.
     */
    val lostAssignment: StateFlow<Boolean> = _lostAssignment.asStateFlow()

    /** Bumped on every draft (re)load; a POD clear captured under an older epoch is skipped. */
    @Volatile
    internal var readEpoch = 0L
    internal val commentWriteLock = Mutex()
    /**
     * Held around each writeDrafts call, so two persistDrafts launches on the io dispatcher can't
     * interleave their store writes.
     */
    private val draftWriteLock = Mutex()
    /**
     * Supplies action ids and sends the command-style pickup and drop submissions, whose
     * SubmissionResult handleResult turns into state.
     */
    private val submission = InspectionSubmission(lifecycleRepository)
    /**
     * Performs the start request that startTrip sends.
     */
    private val starter = TripStartCoordinator(lifecycleRepository, apiService)

    /**
     * Full load with a spinner: it clears any error, fetches the trip, applies it with drafts
     * reloaded and turns a failure into a user message.
     */
    fun loadTrip(tripId: Int) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            try {
                applyTrip(fetchTrip(tripId), reloadDrafts = true)
                // isLoading stays true until drafts and final documents are applied, which also
                // keeps refreshTrip from running in the meantime.
                _uiState.update { it.copy(isLoading = false) }
            } catch (cause: CancellationException) {
                // Cancellation is rethrown, so the coroutine ends with its scope instead of
                // showing an error.
                throw cause
            } catch (error: Exception) {
                _uiState.update { it.copy(isLoading = false, errorMessage = error.toUserMessage()) }
            }
        }
    }

    /** Silent reload; skipped, or its result dropped, while [canRefresh] is false. */
    suspend fun refreshTrip(tripId: Int, canRefresh: () -> Boolean) {
        // A refresh is skipped during a full load or before any trip exists, so it never takes
        // over the loading or error path.
        if (!canRefresh() || _uiState.value.isLoading || _uiState.value.trip == null) return
        val trip = try {
            fetchTrip(tripId)
        } catch (cause: CancellationException) {
            throw cause
        } catch (_: Exception) {
            // Fetch failures are swallowed: a background refresh keeps the current trip and shows
            // no error.
            return
        }
        // canRefresh is asked again after the network call, because the screen may have become
        // busy while the fetch ran.
        if (canRefresh()) applyTrip(trip, reloadDrafts = false)
    }

    fun clearActionMessage() = _uiState.update { it.copy(actionMessage = null) }

    fun clearError() = _uiState.update { it.copy(errorMessage = null) }

    /**
     * Turns both failure shapes into an exception from error(): an unsuccessful response throws
     * the server message or a fixed text, and a missing trip throws too.
     */
    private suspend fun fetchTrip(tripId: Int): TripItem {
        val response = lifecycleRepository.list(null, tripId)
        if (!response.success) error(response.message.ifBlank { "Gagal memuat trip" })
        // The list may hold other trips, so only the entry with this requestId is used; a null or
        // empty list throws.
        return response.data?.firstOrNull { it.requestId == tripId } ?: error("Trip tidak ditemukan.")
    }

    /** Publishes [trip]; drafts are read again on first load or when the active stop changed. */
    private suspend fun applyTrip(trip: TripItem, reloadDrafts: Boolean) {
        // Compared before the trip is published. If the active stop id differs from the stop the
        // drafts were read for, drafts are reloaded even on a silent refresh, for example null
        // against 12 on a fresh screen, or 12 against 13 after stop 12 completes.
        val stopChanged = activeStopForTrip(trip)?.stopId != _uiState.value.draftStopId
        _uiState.update { it.copy(trip = trip) }
        if (reloadDrafts || stopChanged) loadDrafts(trip)
        // Final admin documents are fetched only when the status and the admin status are both
        // completed. Any failure yields null, and any other status clears them.
        val documents = if (trip.status == "completed" && trip.adminStatus == "completed") {
            runCatching { lifecycleRepository.documents(trip.requestId).data }.getOrNull()
        } else null
        _uiState.update { it.copy(finalAdminDocuments = documents) }
    }

    private suspend fun loadDrafts(trip: TripItem) {
        // submitPod captures this value before uploading; incrementing it here invalidates that
        // capture if drafts are read again during the upload.
        readEpoch++
        val requestId = trip.requestId
        // For a completed trip the stored POD draft is cleared before the POD photos and comment
        // are read.
        if (trip.status == "completed") withContext(io) { clearPodDraft(requestId) }
        val podDraft = withContext(io) {
            PodDraftUi(photos = podDraftStore.photos(requestId), comment = podDraftStore.comment(requestId))
        }
        val stop = activeStopForTrip(trip)
        val store = inspectionDraftStore
        var arrived = emptySet<Long>()
        // Fresh forms get new action ids, which stand only when no V2 draft supplies one.
        var pickup = PickupInspectionState(actionId = submission.generateActionId())
        var drop = DropPodState(actionId = submission.generateActionId())
        // Without a draft store or an active stop, both forms stay fresh and no stop is read as
        // arrived.
        if (store != null && stop != null) withContext(io) {
            // A missing session or assignment falls back to 0, the same keys writeDrafts uses, so
            // reads and writes find the same draft.
            val userId = userSessionDao?.getSessionDirect()?.userId ?: 0
            val assignmentId = trip.currentAssignmentId ?: 0L
            if (LoadIsArrived(store, requestId, stop.stopId).execute()) arrived = setOf(stop.stopId)
            if (stop.stopType.equals("pickup", ignoreCase = true)) {
                // Both formats are read. V2 supplies items, photos and the action id; the legacy
                // draft supplies SJ entries, and its photos are used only when V2 has no photo
                // list.
                val v2 = LoadPickupDraftV2(store, userId, assignmentId, requestId, stop.stopId).execute()
                val legacy = LoadPickupDraft(store, requestId, stop.stopId).execute()
                // A stop that carries an SJ number is confirmed on the surat-jalan form.
                val sjs = legacy?.sjs?.map { SuratJalanDraft(it.sjNo, it.photoPath?.let(::File)?.takeIf(File::exists)) }
                    ?.takeIf { it.isNotEmpty() }
                    ?: listOf(SuratJalanDraft(stop.suratJalanNo?.trim().orEmpty()))
                // Empty V2 items keep the fresh form's rows, so the form never loads with zero
                // rows from an empty draft.
                pickup = pickup.copy(
                    items = v2?.items?.takeIf { it.isNotEmpty() } ?: pickup.items,
                    cargoPhotos = existingFiles(v2?.photoPaths ?: legacy?.cargoPhotoPaths),
                    actionId = v2?.actionId ?: pickup.actionId,
                    sjs = sjs,
                )
            } else {
                // Drop reads both formats the same way, with the same fallback keys.
                val v2 = LoadDropDraftV2(store, userId, assignmentId, requestId, stop.stopId).execute()
                val legacy = LoadDropDraft(store, requestId, stop.stopId).execute()
                // Cargo, the remaining SJ list and the last-stop flag come from the trip itself.
                // Notes come from V2 when it has a comment, else from the legacy draft, else
                // empty. Receipts and photos whose files are gone are dropped.
                drop = drop.copy(
                    truckCargoPhotos = existingFiles(v2?.photoPaths ?: legacy?.truckPhotoPaths),
                    driverNotes = v2?.comment ?: legacy?.comment.orEmpty(),
                    isLastStop = isLastStop(trip, stop),
                    actionId = v2?.actionId ?: drop.actionId,
                    cargo = trip.dropCargo,
                    cargoQuantities = v2?.cargoQuantities.orEmpty(),
                    suratJalanList = remainingSuratJalan(trip),
                    selectedSjIds = effectiveDropSelection(trip, stop, legacy?.selectedSjIds.orEmpty()),
                    signedReceipts = legacy?.receiptPhotoPaths.orEmpty()
                        .mapValues { File(it.value) }.filterValues { it.exists() },
                    groundCargoPhotos = existingFiles(legacy?.groundPhotoPaths),
                )
            }
        }
        // Published in one update, so the UI never sees one form rebuilt and the other stale.
        // Example: the store reports no arrival, the state holds {12, 7} and the active stop is
        // 12, giving {12}.
        _uiState.update {
            it.copy(
                podDraft = podDraft,
                pickupInspectionState = pickup,
                dropPodState = drop,
                // An arrival tapped while the drafts were read is kept.
                arrivedStopIds = arrived + it.arrivedStopIds.filter { id -> id == stop?.stopId },
                draftStopId = stop?.stopId,
            )
        }
    }

    /**
     * Paths whose files no longer exist are dropped, so a draft that outlived its photos loads
     * without them; null gives an empty list.
     */
    private fun existingFiles(paths: List<String>?): List<File> =
        paths.orEmpty().map(::File).filter { it.exists() }

    // --- start and arrival ----------------------------------------------------

    fun startTrip(context: Context) {
        // Does nothing before a trip is loaded or while another action is in progress.
        val trip = _uiState.value.trip ?: return
        if (_uiState.value.actionInProgress) return
        // Only the application context is captured by the coroutine.
        val appContext = context.applicationContext
        viewModelScope.launch {
            _uiState.update { it.copy(actionInProgress = true, errorMessage = null) }
            try {
                val response = starter.start(trip.requestId)
                if (response.success) {
                    // Location tracking starts only after the server accepted the start.
                    LocationTrackingService.startService(appContext, trip.requestId)
                    _uiState.update { it.copy(actionMessage = response.message.ifBlank { "Trip dimulai" }) }
                    // Drafts are reread from the trip as the server now returns it.
                    applyTrip(fetchTrip(trip.requestId), reloadDrafts = true)
                } else {
                    _uiState.update { it.copy(errorMessage = response.message.ifBlank { "Gagal memulai trip" }) }
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (error: Exception) {
                _uiState.update { it.copy(errorMessage = error.toUserMessage()) }
            } finally {
                // Clears actionInProgress on success, failure and cancellation alike.
                _uiState.update { it.copy(actionInProgress = false) }
            }
        }
    }

    fun markArrived() {
        val trip = _uiState.value.trip ?: return
        val stop = _uiState.value.activeStop ?: return
        viewModelScope.launch {
            // The arrival is stored before the state changes. Without a store only the in-memory
            // set changes, and loadDrafts keeps that entry while it is still the active stop.
            withContext(io) { inspectionDraftStore?.markArrived(trip.requestId, stop.stopId) }
            _uiState.update { it.copy(arrivedStopIds = it.arrivedStopIds + stop.stopId) }
        }
    }

    // --- PIC decision ---------------------------------------------------------

    fun approve() = decide("approve", null, "Trip disetujui")

    /**
     * A blank reason is sent as null rather than as an empty string.
     */
    fun decline(reason: String) = decide("decline", reason.trim().ifBlank { null }, "Trip ditolak")

    /**
     * Shared by approve and decline, with the same in-progress guard as startTrip. On success the
     * trip is refetched without rereading drafts; a failure response shows the server message as
     * it comes.
     */
    private fun decide(action: String, comment: String?, done: String) {
        val trip = _uiState.value.trip ?: return
        if (_uiState.value.actionInProgress) return
        viewModelScope.launch {
            _uiState.update { it.copy(actionInProgress = true, errorMessage = null) }
            try {
                val response = apiService.tripAction(TripActionRequest(trip.requestId, action, comment))
                if (response.success) {
                    _uiState.update { it.copy(actionMessage = response.message.ifBlank { done }) }
                    applyTrip(fetchTrip(trip.requestId), reloadDrafts = false)
                } else {
                    _uiState.update { it.copy(errorMessage = response.message) }
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (error: Exception) {
                _uiState.update { it.copy(errorMessage = error.toUserMessage()) }
            } finally {
                _uiState.update { it.copy(actionInProgress = false) }
            }
        }
    }

    // --- pickup form ----------------------------------------------------------

    fun updateCargoItem(index: Int, item: CargoInput) = editPickup {
        // An index outside the list changes nothing.
        it.copy(items = it.items.mapIndexed { i, old -> if (i == index) item else old })
    }

    fun addCargoItem() = editPickup {
        // New rows start with empty fields and the first entry of cargoUnits.
        it.copy(items = it.items + CargoInput("", "", _uiState.value.cargoUnits.first()))
    }

    fun removeCargoItem(index: Int) = editPickup {
        // The last row is never removed, so the form always keeps at least one; an out-of-range
        // index leaves the list as it is.
        if (it.items.size <= 1) it else it.copy(items = it.items.filterIndexed { i, _ -> i != index })
    }

    fun updateSuratJalanNumber(index: Int, number: String) = editPickup {
        it.copy(sjs = updateSuratJalanNumber(it.sjs, index, number))
    }

    /**
     * When canAddSj is false the state comes back unchanged, but it is still persisted like any
     * other edit.
     */
    fun addSuratJalan() = editPickup { if (it.canAddSj) it.copy(sjs = addSuratJalanEntry(it.sjs)) else it }

    fun removeSuratJalan(index: Int) = editPickup { it.copy(sjs = removeSuratJalanEntry(it.sjs, index)) }

    /**
     * Every pickup edit follows this order: state first, then persistDrafts, which snapshots the
     * new value.
     */
    private fun editPickup(change: (PickupInspectionState) -> PickupInspectionState) {
        _uiState.update { it.copy(pickupInspectionState = change(it.pickupInspectionState)) }
        persistDrafts()
    }

    // --- drop form ------------------------------------------------------------

    fun toggleSuratJalan(sjId: Int) = editDrop {
        // The selection is recomputed from the current selection, the tapped id and the trip's
        // remaining SJ list.
        it.copy(selectedSjIds = toggleSuratJalanSelection(it.selectedSjIds, sjId, it.suratJalanList))
    }

    /** A null quantity takes the item out of the drop selection. */
    fun setDropCargoQty(itemId: Long, qty: String?) = editDrop {
        // Example: {5 to "3"} with (5, null) becomes {}, and with (7, "2") becomes {5 to "3", 7 to
        // "2"}; an existing key is overwritten.
        it.copy(cargoQuantities = if (qty == null) it.cargoQuantities - itemId else it.cargoQuantities + (itemId to qty))
    }

    fun updateDriverNotes(text: String) = editDrop { it.copy(driverNotes = text) }

    /**
     * Same order as editPickup: state first, then a persisted snapshot.
     */
    private fun editDrop(change: (DropPodState) -> DropPodState) {
        _uiState.update { it.copy(dropPodState = change(it.dropPodState)) }
        persistDrafts()
    }

    // --- inspection photos ----------------------------------------------------

    /** Sink of the inspection camera; a photo taken for another stop than the draft's is dropped. */
    fun onInspectionPhotoCaptured(target: CameraTarget, stopId: Long?, file: File) {
        // The check also rejects a capture finished after the active stop moved on or before
        // drafts were loaded, and it deletes that file so it does not linger.
        if (stopId == null || stopId != _uiState.value.draftStopId) {
            file.delete()
            return
        }
        _uiState.update { state ->
            val pickup = state.pickupInspectionState
            val drop = state.dropPodState
            // The target picks which list changes. Cargo and SJ photos belong to the pickup form,
            // the other targets to the drop form.
            when (target) {
                CameraTarget.Cargo -> state.copy(pickupInspectionState = pickup.copy(cargoPhotos = addCargoPhotoFile(pickup.cargoPhotos, file)))
                is CameraTarget.SuratJalan -> state.copy(pickupInspectionState = pickup.copy(sjs = updateSuratJalanPhotoFile(pickup.sjs, target.index, file)))
                // Truck and ground photos are added through their own helpers.
                CameraTarget.Truck -> state.copy(dropPodState = drop.copy(truckCargoPhotos = addTruckCargoPhotoFile(drop.truckCargoPhotos, file)))
                CameraTarget.Ground -> state.copy(dropPodState = drop.copy(groundCargoPhotos = addGroundCargoPhotoFile(drop.groundCargoPhotos, file)))
                is CameraTarget.Receipt -> state.copy(dropPodState = drop.copy(
                    signedReceipts = updateSignedReceiptFile(drop.signedReceipts, target.sjId, file)
                        .mapNotNull { (id, photo) -> photo?.let { id to it } }.toMap()))
            }
        }
        // Persisted after the update, so the snapshot includes the new photo.
        persistDrafts()
    }

    fun removeInspectionPhoto(target: CameraTarget, file: File) {
        _uiState.update { state ->
            val pickup = state.pickupInspectionState
            val drop = state.dropPodState
            when (target) {
                // Cargo, truck and ground photos are removed by file. An SJ photo is cleared by
                // entry index, and a receipt by its SJ id.
                CameraTarget.Cargo -> state.copy(pickupInspectionState = pickup.copy(cargoPhotos = removeCargoPhotoFile(pickup.cargoPhotos, file)))
                is CameraTarget.SuratJalan -> state.copy(pickupInspectionState = pickup.copy(sjs = updateSuratJalanPhotoFile(pickup.sjs, target.index, null)))
                CameraTarget.Truck -> state.copy(dropPodState = drop.copy(truckCargoPhotos = removeTruckCargoPhotoFile(drop.truckCargoPhotos, file)))
                CameraTarget.Ground -> state.copy(dropPodState = drop.copy(groundCargoPhotos = removeGroundCargoPhotoFile(drop.groundCargoPhotos, file)))
                is CameraTarget.Receipt -> state.copy(dropPodState = drop.copy(signedReceipts = drop.signedReceipts - target.sjId))
            }
        }
        persistDrafts()
        // The state and the snapshot taken by persistDrafts already leave the file out when it is
        // deleted; delete failures are ignored.
        viewModelScope.launch(io) { runCatching { file.delete() } }
    }

    /** Writes the active stop's drafts, one write at a time, from a snapshot of the state. */
    private fun persistDrafts() {
        // The state is read once here, so this write uses this snapshot even if later edits land
        // before it runs; each later edit launches its own write.
        val state = _uiState.value
        val trip = state.trip ?: return
        val stop = state.activeStop ?: return
        val store = inspectionDraftStore ?: return
        // Writes are refused while the drafts belong to another stop, so a form loaded for stop 12
        // is never saved under stop 13.
        if (stop.stopId != state.draftStopId) return
        viewModelScope.launch(io) {
            // The runner wraps the locked write; the lock is taken inside its block.
            EnqueueInspectionWriteRunner {
                draftWriteLock.withLock { writeDrafts(store, state, trip, stop) }
            }.execute()
        }
    }

    /**
     * Keys and revision come from the snapshot's trip, with userId and assignmentId falling back
     * to 0 exactly as loadDrafts reads them.
     */
    private suspend fun writeDrafts(store: InspectionDraftStore, state: TripDetailUiState, trip: TripItem, stop: TripStop) {
        val userId = userSessionDao?.getSessionDirect()?.userId ?: 0
        val assignmentId = trip.currentAssignmentId ?: 0L
        // The legacy draft calls take the stop id as Int.
        val legacyStopId = stop.stopId.toInt()
        // Each stop writes one format, chosen by the same usesSuratJalan rule that the confirm
        // methods use.
        if (stop.stopType.equals("pickup", ignoreCase = true)) {
            val pickup = state.pickupInspectionState
            val photoPaths = pickup.cargoPhotos.map { it.absolutePath }
            // The surat-jalan form keeps the legacy draft; saving a V2 draft would quarantine it.
            if (pickup.usesSuratJalan()) store.savePickupDraft(trip.requestId, legacyStopId, PickupDraft(
                pickup.sjs.map { SuratJalanDraftState(it.sjNo, it.photoFile?.absolutePath) }, photoPaths,
            )) else store.savePickupDraftV2(PickupDraftV2(
                userId = userId, assignmentId = assignmentId, requestId = trip.requestId, stopId = stop.stopId,
                expectedRevision = trip.revision, actionId = pickup.actionId ?: submission.generateActionId(),
                items = pickup.items, photoPaths = photoPaths,
            ))
        } else {
            val drop = state.dropPodState
            val truckPaths = drop.truckCargoPhotos.map { it.absolutePath }
            // The legacy drop draft keeps the SJ selection, receipts and ground photos. The V2
            // draft keeps per-item quantities instead, and the truck photos and notes go into
            // both.
            if (drop.usesSuratJalan()) store.saveDropDraft(trip.requestId, legacyStopId, DropDraft(
                selectedSjIds = drop.selectedSjIds,
                receiptPhotoPaths = drop.signedReceipts.mapValues { it.value.absolutePath },
                truckPhotoPaths = truckPaths,
                groundPhotoPaths = drop.groundCargoPhotos.map { it.absolutePath },
                comment = drop.driverNotes,
            )) else store.saveDropDraftV2(DropDraftV2(
                userId = userId, assignmentId = assignmentId, requestId = trip.requestId, stopId = stop.stopId,
                expectedRevision = trip.revision, actionId = drop.actionId ?: submission.generateActionId(),
                photoPaths = truckPaths, comment = drop.driverNotes, cargoQuantities = drop.cargoQuantities,
            ))
        }
    }

    // --- confirmations --------------------------------------------------------

    /** The surat-jalan form applies once any SJ entry has a number or a photo. */
    private fun PickupInspectionState.usesSuratJalan(): Boolean =
        sjs.any { it.sjNo.isNotBlank() || it.photoFile != null }

    /** The surat-jalan drop applies while the trip carries SJ that are not yet delivered. */
    private fun DropPodState.usesSuratJalan(): Boolean =
        !(suratJalanList.isEmpty() && selectedSjIds.isEmpty() && groundCargoPhotos.isEmpty())

    fun confirmPickup() {
        val state = _uiState.value
        val trip = state.trip ?: return
        val stop = state.activeStop ?: return
        val form = state.pickupInspectionState
        // An invalid form is ignored without a message.
        if (!form.isValid) return
        // The stage is captured before submitting, so the success message names the step the
        // driver confirmed even after the trip advances.
        val stage = state.driverStage
        // isSubmitting is set before the launch. Failures clear it through stopSubmitting, and
        // success replaces the form through loadDrafts.
        _uiState.update { it.copy(pickupInspectionState = it.pickupInspectionState.copy(isSubmitting = true), errorMessage = null) }
        viewModelScope.launch {
            // Any SJ number or photo sends the multipart surat-jalan request; otherwise a
            // revision-checked command goes through submission.
            if (form.usesSuratJalan()) {
                legacySubmit(stage, stop) {
                    // SJ numbers travel trimmed, as a JSON list. SJ photos come first in entry
                    // order, skipping entries without one, followed by the cargo photos.
                    val response = apiService.confirmPickup(
                        requestId = trip.requestId.toString().toRequestBody(TEXT),
                        stopId = stop.stopId.toString().toRequestBody(TEXT),
                        sjData = Gson().toJson(form.sjs.map { mapOf("surat_jalan_no" to it.sjNo.trim()) }).toRequestBody(TEXT),
                        photos = form.sjs.mapNotNull { it.photoFile }.map { photoPart("sj_photos[]", it) } +
                            form.cargoPhotos.map { photoPart("cargo_photos[]", it) },
                    )
                    val data = response.data
                    // A failure response, or one without data, returns its message for
                    // legacySubmit to show.
                    if (!response.success || data == null) return@legacySubmit response.message
                    // Local files and drafts are handled only after the server accepted the
                    // pickup.
                    ConfirmPickupCleanup(this@TripDetailViewModel, trip.requestId, stop.stopId.toInt(), form.sjs, form.cargoPhotos).execute()
                    // The local trip marks the stop completed with the SJ the server reports as
                    // picked up, until finishStop replaces it.
                    finishStop(tripWithStopCompleted(trip, stop.stopId, pickedUp = data.suratJalan), stage, stop)
                    // null tells legacySubmit the stop is finished.
                    null
                }
            } else {
                // The form's action id is reused, so a repeated confirm carries the id that the
                // draft and any retry already hold.
                val actionId = form.actionId ?: submission.generateActionId()
                val command = TripCommand(requestId = trip.requestId, stopId = stop.stopId, expectedRevision = trip.revision, actionId = actionId)
                // handleResult runs this success block on io and passes its trip to finishStop.
                handleResult(submission.submitPickup(command, form.items, form.cargoPhotos), stage, stop) { data ->
                    ConfirmPickupCleanupV2(this@TripDetailViewModel, trip, trip.requestId, stop.stopId, form.cargoPhotos).execute()
                    tripWithStopCompleted(trip, stop.stopId, data.tripStatus)
                }
            }
        }
    }

    fun confirmDrop() {
        val state = _uiState.value
        val trip = state.trip ?: return
        val stop = state.activeStop ?: return
        val form = state.dropPodState
        if (!form.isValid) return
        val stage = state.driverStage
        _uiState.update { it.copy(dropPodState = it.dropPodState.copy(isSubmitting = true), errorMessage = null) }
        viewModelScope.launch {
            if (form.usesSuratJalan()) {
                legacySubmit(stage, stop) {
                    // Delivered ids are sent sorted, so {9, 4} goes as [4,9]. A receipt part goes
                    // only for a selected SJ with a photo, named with the id, such as
                    // signed_receipt_4.
                    val response = apiService.confirmDrop(
                        requestId = trip.requestId.toString().toRequestBody(TEXT),
                        stopId = stop.stopId.toString().toRequestBody(TEXT),
                        deliveredSjIds = Gson().toJson(form.selectedSjIds.sorted()).toRequestBody(TEXT),
                        driverComment = form.driverNotes.takeIf { it.isNotBlank() }?.toRequestBody(TEXT),
                        photos = form.truckCargoPhotos.map { photoPart("truck_cargo_photos[]", it) } +
                            form.groundCargoPhotos.map { photoPart("ground_cargo_photos[]", it) } +
                            form.selectedSjIds.mapNotNull { id -> form.signedReceipts[id]?.let { photoPart("signed_receipt_$id", it) } },
                    )
                    val data = response.data
                    if (!response.success || data == null) return@legacySubmit response.message
                    clearDropFiles(trip.requestId, stop.stopId.toInt(), form.selectedSjIds, form.truckCargoPhotos, form.groundCargoPhotos, form.signedReceipts)
                    // The whole trip draft is cleared only when the server reports the trip fully
                    // completed.
                    if (data.isFullyCompleted) clearTripDraft(trip.requestId)
                    // A blank trip status is passed as null, and the delivered SJ ids are marked
                    // on the local trip.
                    finishStop(tripWithStopCompleted(trip, stop.stopId, data.tripStatus.ifBlank { null }, deliveredSjIds = form.selectedSjIds), stage, stop)
                    null
                }
            } else {
                val actionId = form.actionId ?: submission.generateActionId()
                val command = TripCommand(
                    requestId = trip.requestId, stopId = stop.stopId, expectedRevision = trip.revision,
                    actionId = actionId, dropItems = form.dropItems(),
                )
                handleResult(submission.submitDrop(command, form.truckCargoPhotos, form.driverNotes), stage, stop) { data ->
                    cleanupConfirmedDrop(trip, trip.requestId, stop.stopId, form.truckCargoPhotos)
                    // Either the fully-completed flag or a completed status clears the trip draft.
                    if (data.isFullyCompleted || data.tripStatus == "completed") clearTripDraftAfterDrop(trip.requestId)
                    tripWithStopCompleted(trip, stop.stopId, data.tripStatus)
                }
            }
        }
    }

    /**
     * Maps each SubmissionResult onto state. Only Success finishes the stop; every other branch
     * releases the form with the result's message.
     */
    private suspend fun handleResult(
        result: SubmissionResult,
        stage: DriverStage,
        stop: TripStop,
        onSuccess: suspend (TripCommandData) -> TripItem,
    ) {
        when (result) {
            is SubmissionResult.Success -> finishStop(withContext(io) { onSuccess(result.data) }, stage, stop)
            is SubmissionResult.RetryableError -> stopSubmitting(result.message) {
                // The same action id goes with the retry, so the server can replay the first result.
                it.copy(
                    pickupInspectionState = it.pickupInspectionState.copy(actionId = result.actionId),
                    dropPodState = it.dropPodState.copy(actionId = result.actionId),
                )
            }
            is SubmissionResult.StaleConflict -> {
                // A stale revision gets fresh action ids on both forms, so the next try is a new
                // action. The ids are persisted after the state holds them.
                stopSubmitting(result.message) {
                    it.copy(
                        pickupInspectionState = it.pickupInspectionState.copy(actionId = submission.generateActionId()),
                        dropPodState = it.dropPodState.copy(actionId = submission.generateActionId()),
                    )
                }
                persistDrafts()
                // A refetch failure is ignored. Drafts are reread only if the active stop changed,
                // so the driver's edits stay.
                runCatching { _uiState.value.trip?.let { applyTrip(fetchTrip(it.requestId), reloadDrafts = false) } }
            }
            is SubmissionResult.LostAssignment -> {
                // The form is released first, then lostAssignment is raised.
                stopSubmitting(result.message) { it }
                _lostAssignment.value = true
            }
            is SubmissionResult.Unready -> stopSubmitting(result.message) { it }
        }
    }

    /** Runs a surat-jalan submission; [send] returns an error message, or null once the stop is done. */
    private suspend fun legacySubmit(stage: DriverStage, stop: TripStop, send: suspend () -> String?) {
        // send runs on io; a thrown exception becomes its user message, except cancellation, which
        // propagates.
        val message = try {
            withContext(io) { send() }
        } catch (cause: CancellationException) {
            throw cause
        } catch (error: Exception) {
            error.toUserMessage()
        }
        // A blank message gets a fixed fallback. On null nothing happens here, because send has
        // already finished the stop.
        if (message != null) stopSubmitting(message.ifBlank { "Gagal mengirim konfirmasi" }) { it }
    }

    /**
     * change runs first, inside the same atomic update. Then both forms are released, whichever
     * one was submitting, and the error is set.
     */
    private fun stopSubmitting(message: String, change: (TripDetailUiState) -> TripDetailUiState) {
        _uiState.update {
            change(it).let { s ->
                s.copy(
                    errorMessage = message,
                    pickupInspectionState = s.pickupInspectionState.copy(isSubmitting = false),
                    dropPodState = s.dropPodState.copy(isSubmitting = false),
                )
            }
        }
    }

    /**
     * The completed stop leaves arrivedStopIds, and the success message comes from the stage
     * captured before submitting.
     */
    private suspend fun finishStop(updated: TripItem, stage: DriverStage, stop: TripStop) {
        _uiState.update {
            it.copy(
                trip = updated,
                actionMessage = stageSuccessMessage(stage),
                arrivedStopIds = it.arrivedStopIds - stop.stopId,
            )
        }
        // The next stop's form is built from the trip the backend returned; the local one stands in
        // only when it can't be fetched.
        val fetched = runCatching { fetchTrip(updated.requestId) }.getOrNull()
        // Either branch reads drafts for whichever stop is now active.
        if (fetched != null) applyTrip(fetched, reloadDrafts = true) else loadDrafts(updated)
    }

    // --- proof of delivery ----------------------------------------------------

    fun addPodPhotos(context: Context, sources: List<Uri>, cameraFile: File?) {
        val trip = _uiState.value.trip ?: return
        val appContext = context.applicationContext
        viewModelScope.launch {
            // Each source is passed to PodImageProcessor with the trip's destination, driver name,
            // plate and a timestamp taken per photo.
            addPodPhotos(sources, { source ->
                PodImageProcessor.compress(
                    appContext, source as Uri, trip.requestId,
                    timestamp = PodImageProcessor.currentWibTimestamp(),
                    locationName = trip.destinationName,
                    driverName = trip.driverName,
                    platNo = trip.platNo,
                )
            }, trip.requestId)
            // The camera file is deleted once processing returns.
            cameraFile?.let { withContext(io) { it.delete() } }
        }
    }

    fun removePodPhoto(photo: File) {
        val trip = _uiState.value.trip ?: return
        // The photo leaves the state at once; the stored draft and the file are handled on io
        // afterwards.
        _uiState.update { it.copy(podDraft = it.podDraft.copy(photos = it.podDraft.photos - photo)) }
        viewModelScope.launch(io) { RemovePodPhotoTask(this@TripDetailViewModel, trip.requestId, photo).execute() }
    }

    fun updatePodComment(text: String) {
        val trip = _uiState.value.trip ?: return
        _uiState.update { it.copy(podDraft = it.podDraft.copy(comment = text)) }
        // Each edit launches its own save, which receives this view model and the trip id rather
        // than the text.
        viewModelScope.launch(io) { UpdatePodCommentSave(this@TripDetailViewModel, trip.requestId).run() }
    }

    /** Sends the POD draft to api/driver/complete-trip.php; the draft is cleared after success. */
    fun submitPod() {
        val state = _uiState.value
        val trip = state.trip ?: return
        val draft = state.podDraft
        // The draft snapshot taken here is what is uploaded, so edits made during the upload are
        // not sent.
        if (!draft.canSubmit) return
        // Example: captured as 3; a draft reload during the upload raises readEpoch to 4, and the
        // clear below is then skipped.
        val epoch = readEpoch
        _uiState.update { it.copy(podDraft = it.podDraft.copy(isUploading = true), errorMessage = null) }
        viewModelScope.launch {
            try {
                val response = withContext(io) {
                    apiService.completeTrip(
                        requestId = trip.requestId.toString().toRequestBody(TEXT),
                        photos = draft.photos.map { photoPart("pod_photos[]", it) },
                        comment = draft.comment.takeIf { it.isNotBlank() }?.toRequestBody(TEXT),
                    )
                }
                if (response.success) {
                    withContext(io) { SyncPodDraftClear(epoch, this@TripDetailViewModel, trip.requestId).run() }
                    // The form resets to an empty PodDraftUi whether or not the clear ran.
                    _uiState.update { it.copy(podDraft = PodDraftUi(), actionMessage = response.message.ifBlank { "Trip selesai" }) }
                    // A refetch failure is ignored, because the trip completion already succeeded.
                    runCatching { applyTrip(fetchTrip(trip.requestId), reloadDrafts = false) }
                } else {
                    _uiState.update { it.copy(errorMessage = response.message) }
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (error: Exception) {
                _uiState.update { it.copy(errorMessage = error.toUserMessage()) }
            } finally {
                // On success this clears the flag on the new empty draft.
                _uiState.update { it.copy(podDraft = it.podDraft.copy(isUploading = false)) }
            }
        }
    }

    private companion object {
        /**
         * Plain-text media type for every scalar multipart field.
         */
        val TEXT = "text/plain".toMediaType()

        /**
         * Every photo is labelled image/jpeg under its own file name, whatever the file holds.
         */
        fun photoPart(name: String, file: File): MultipartBody.Part =
            MultipartBody.Part.createFormData(name, file.name, file.asRequestBody("image/jpeg".toMediaTypeOrNull()))
    }
}
