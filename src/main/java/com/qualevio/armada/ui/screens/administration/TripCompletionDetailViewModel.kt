/*
 * Loads a completed trip and its administration documents, then lets Admin and IT users edit
 * document numbers, local scan uploads and removals of existing images in a draft stored per user
 * and trip. `load` checks the session, resets state when the user or trip changes, and calls
 * `refresh`, which fetches the trip and documents and restores the stored draft. Each edit goes
 * through `edit` and `persist`, which write the draft before publishing the new state. `submit`
 * stores a command carrying the expected revision and a random action id as `pending` before
 * sending it. That way a retry resends the same command, and after the server accepts it the code
 * refreshes and clears the draft.
 */
package com.qualevio.armada.ui.screens.administration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.model.TripCommand
import com.qualevio.armada.data.pod.AdminDocumentDraft
import com.qualevio.armada.data.pod.AdminDocumentDraftStore
import com.qualevio.armada.data.remote.toUserMessage
import com.qualevio.armada.data.trip.TripLifecycleRepository
import com.qualevio.armada.domain.trip.canCreateTrip
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

@HiltViewModel
class TripCompletionDetailViewModel(
    private val repository: TripLifecycleRepository,
    private val sessions: UserSessionDao,
    private val drafts: AdminDocumentDraftStore,
    private val customScope: CoroutineScope?
) : ViewModel() {

    /**
     * Hilt uses this constructor, which passes a null scope so that `viewModelScope` runs the
     * work.
     */
    @Inject
    constructor(
        repository: TripLifecycleRepository,
        sessions: UserSessionDao,
        drafts: AdminDocumentDraftStore
    ) : this(repository, sessions, drafts, null)

    private val _uiState = MutableStateFlow(TripCompletionDetailUiState())
    val uiState: StateFlow<TripCompletionDetailUiState> = _uiState.asStateFlow()

    /**
     * `userId` and `requestId` name the draft owner and the trip. Both stay zero until a `load`
     * passes the session check.
     */
    private var userId = 0
    private var requestId = 0
    /**
     * Taken from the session; `refresh` lets only IT users correct documents that are already
     * final.
     */
    private var isIt = false
    /**
     * A stored command not yet confirmed by the server. While it is set, `submit` accepts only the
     * same operation.
     */
    private var pending: AdminDocumentDraft? = null

    // An injected scope takes precedence over the ViewModel's own scope.
    private val scope: CoroutineScope
        get() = customScope ?: viewModelScope

    fun load(tripId: Int) {
        // Ignored while loading or saving, so a reload cannot overwrite state in the middle of a
        // submit.
        if (_uiState.value.saving || _uiState.value.loading) return
        scope.launch {
            _uiState.value = _uiState.value.copy(loading = true, error = null)
            try {
                val session = sessions.getSessionDirect()
                // Replaces the whole state with one that holds only the error, dropping any trip
                // already shown.
                if (session == null || !canCreateTrip(session.role)) {
                    _uiState.value = TripCompletionDetailUiState(error = "Penyelesaian Trip hanya untuk Admin dan IT.")
                    return@launch
                }
                // When the user or trip changes, the in-memory command is dropped and a fresh
                // loading state is shown. `refresh` still reads the stored draft for the new pair.
                val sessionChanged = userId != session.userId || requestId != tripId
                if (sessionChanged) {
                    pending = null
                    _uiState.value = TripCompletionDetailUiState(loading = true)
                }
                userId = session.userId
                requestId = tripId
                isIt = session.isIt
                refresh(restoreDraft = true)
            } catch (t: CancellationException) {
                throw t
            } catch (t: Exception) {
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    error = t.toUserMessage()
                )
            }
        }
    }

    /**
     * `active` means the admin status is "pending". `final` means it is "completed" and the user
     * is IT. For example, a "completed" status with a non-IT user gives neither, so the stored
     * draft is cleared and no correction is offered.
     */
    private suspend fun refresh(restoreDraft: Boolean) {
        val tripsResponse = repository.list(null, requestId)
        // A failed response throws `IllegalStateException` with the server message, and `submit`
        // shows that text as it is.
        check(tripsResponse.success) { tripsResponse.message }
        // The list can contain other trips, so only the entry with the matching request id is
        // used.
        val trip = tripsResponse.data?.firstOrNull { it.requestId == requestId }
            ?: error("Trip tidak ditemukan.")
        if (trip.status != "completed") {
            error("Perjalanan belum selesai.")
        }
        val documentsResponse = repository.documents(requestId)
        check(documentsResponse.success) { documentsResponse.message }
        val documents = documentsResponse.data ?: error("Dokumen tidak tersedia.")
        val active = documents.adminStatus == "pending"
        val final = !active && documents.adminStatus == "completed" && isIt
        var draft = if (restoreDraft && (active || final)) drafts.read(userId, requestId) else null
        // Only a draft that holds a command not yet acknowledged becomes `pending`, to be resent.
        pending = draft?.takeIf { it.command != null && !it.acknowledged }
        // Parsed as `(!active && !final) || acknowledged`. The stored draft is cleared when the
        // documents are not editable or its command was already accepted.
        if (!active && !final || draft?.acknowledged == true) drafts.clear(userId, requestId)
        // An acknowledged draft is dropped so the screen shows the server's values.
        if (draft?.acknowledged == true) draft = null
        _uiState.value = TripCompletionDetailUiState(
            allowed = true,
            trip = trip,
            numbers = draft?.numbers ?: documents.numbers.map { it.displayNumber },
            remoteImages = documents.images,
            localUploads = draft?.localUploads.orEmpty(),
            removeIds = draft?.removeIds.orEmpty(),
            revision = documents.revision,
            dirty = draft?.dirty == true,
            completed = !active,
            canCorrectFinal = final,
            pendingOperation = pending?.operation
        )
    }

    /**
     * The draft is written first. If the write throws, the state is not updated and `edit` reports
     * the error. No command is passed here.
     */
    private fun persist(next: TripCompletionDetailUiState) {
        drafts.write(
            AdminDocumentDraft(
                userId,
                requestId,
                next.numbers,
                next.localUploads,
                next.removeIds,
                next.revision,
                next.dirty
            )
        )
        _uiState.value = next
    }

    private fun edit(block: (TripCompletionDetailUiState) -> TripCompletionDetailUiState) {
        if (!_uiState.value.editable) return
        try {
            // Every accepted edit marks the state dirty and clears any earlier error or message.
            persist(block(_uiState.value).copy(dirty = true, error = null, message = null))
        } catch (error: Exception) {
            _uiState.value = _uiState.value.copy(error = "Draft lokal gagal disimpan: ${error.toUserMessage()}")
        }
    }

    fun setNumbers(numbers: List<String>) = edit { it.copy(numbers = numbers) }
    fun addUploads(files: List<File>) = edit { current ->
        val merged = current.localUploads + files.map { it.absolutePath }
        // For example, `["/a"]` plus files `/a` and `/b` gives `["/a","/b"]`.
        current.copy(localUploads = merged.distinct())
    }
    /**
     * List minus removes only the first match, and `addUploads` keeps the paths distinct.
     */
    fun removeLocal(path: String) = edit { it.copy(localUploads = it.localUploads - path) }
    fun removeRemote(imageId: Long) = edit { it.copy(removeIds = (it.removeIds + imageId).distinct()) }
    fun reportError(message: String) { _uiState.value = _uiState.value.copy(error = message) }

    fun save() = submit("save", false)
    fun finalize(confirmed: Boolean) = submit("finalize", confirmed)

    private fun submit(operation: String, confirmed: Boolean) {
        val state = _uiState.value
        // A completed trip allows only "save", and only when `canCorrectFinal` is set. A finalize
        // on a completed trip returns at once.
        if (!state.allowed || (state.completed && !(operation == "save" && state.canCorrectFinal)) || state.loading || state.saving) return
        // For example, with a pending save, `finalize` is silently ignored until the save is
        // retried.
        if (pending != null && pending?.operation != operation) return
        // Finalize needs the confirmation, plus either a pending finalize to retry or
        // `canFinalize`.
        if (operation == "finalize" && (!confirmed || pending == null && !state.canFinalize)) {
            _uiState.value = state.copy(error = "Simpan minimal satu nomor dan satu scan, lalu konfirmasi kelengkapan hardcopy.")
            return
        }
        // A save with no edits and nothing pending does nothing.
        if (operation == "save" && pending == null && !state.dirty) return
        scope.launch {
            _uiState.value = _uiState.value.copy(saving = true, error = null, message = null)
            try {
                // The session is read again because it can change between `load` and `submit`.
                val owner = sessions.getSessionDirect()
                if (owner == null || owner.userId != userId || !canCreateTrip(owner.role)) {
                    error("Sesi berubah. Buka ulang dengan akun pemilik draft.")
                }
                if (state.completed && !owner.isIt) {
                    error("Koreksi dokumen final hanya untuk IT.")
                }
                // Reusing `pending` resends the same action id and expected revision. A new
                // command uses trimmed numbers.
                val current = pending ?: AdminDocumentDraft(
                    userId,
                    requestId,
                    state.numbers.map { it.trim() },
                    state.localUploads,
                    state.removeIds,
                    state.revision,
                    state.dirty,
                    TripCommand(requestId, expectedRevision = state.revision, actionId = UUID.randomUUID().toString()),
                    operation
                ).also {
                    // For example, `["A1","A1"]` or `[" "]` after trimming fails here, before
                    // anything is stored or sent.
                    check(it.numbers.none(String::isBlank) && it.numbers.distinct().size == it.numbers.size) {
                        "Nomor SJ tidak boleh kosong atau duplikat."
                    }
                    // Stored before sending, so after a restart `refresh` restores the command and
                    // it can be resent.
                    drafts.write(it)
                    pending = it
                }
                _uiState.value = _uiState.value.copy(pendingOperation = operation)
                // An acknowledged command was already accepted by the server and is not sent again.
                if (!current.acknowledged) {
                    // `command` is non-null here: a new draft builds one, and `refresh` keeps only
                    // drafts that have one.
                    val response = if (operation == "save") {
                        repository.saveDocuments(
                            current.command!!,
                            current.numbers,
                            current.localUploads.map(::File),
                            current.removeIds
                        )
                    } else {
                        repository.finalize(current.command!!)
                    }
                    // A failure or missing data throws with the server message, or with a fallback
                    // text when that message is blank.
                    if (!response.success || response.data == null) {
                        error(response.message.ifBlank { "Penyimpanan belum terkonfirmasi." })
                    }
                    // Marked and stored as accepted, so if `refresh` fails, the next `submit`
                    // skips resending and only refreshes.
                    pending = current.copy(acknowledged = true)
                    drafts.write(pending!!)
                }
                // Reloads server state without restoring the draft, then discards the draft.
                refresh(restoreDraft = false)
                drafts.clear(userId, requestId)
                pending = null
                _uiState.value = _uiState.value.copy(
                    message = if (operation == "save") "Draft tersimpan." else "Administrasi trip selesai."
                )
            } catch (t: CancellationException) {
                throw t
            } catch (t: Exception) {
                // Only HTTP errors have a status code; any other failure keeps `pending` for a
                // retry.
                val code = (t as? HttpException)?.code()
                // Client errors other than timeout and rate limiting drop the pending command but keep the edits.
                if (code != null && code in 400..499 && code != 408 && code != 429) {
                    pending = null
                    try {
                        // This draft carries no command, so the next submit builds one with a new
                        // action id.
                        drafts.write(
                            AdminDocumentDraft(
                                userId,
                                requestId,
                                state.numbers,
                                state.localUploads,
                                state.removeIds,
                                state.revision,
                                state.dirty
                            )
                        )
                    } catch (_: Exception) {
                        // The error below is shown even if the draft cannot be stored.
                    }
                }
                // `pendingOperation` shows whether a command still waits for a retry. A 409 gets
                // its own text.
                _uiState.value = _uiState.value.copy(
                    saving = false,
                    pendingOperation = pending?.operation,
                    error = if (code == 409) {
                        "Trip berubah. Muat ulang sebelum menyimpan; draft Anda tetap tersedia."
                    } else {
                        // The view model's own refusals (check and error above) keep their text.
                        (t as? IllegalStateException)?.message ?: t.toUserMessage()
                    }
                )
            }
        }
    }
}
