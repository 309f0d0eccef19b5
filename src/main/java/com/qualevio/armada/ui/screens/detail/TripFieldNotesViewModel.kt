/*
 * Holds the state of a trip's field-note screen: a paged note history, a draft made of a caption
 * and photos, and note submission. load fetches history on the io dispatcher and merges it into
 * state. A change of requestId bumps generation, clears the retry identity and frees owned photos,
 * and each coroutine compares its captured generation before writing, so results for an older trip
 * are dropped. processPhotos compresses picked sources and passes them to addPhotos; submit hashes
 * the draft so a retry of unchanged content reuses its action id, then creates the note and puts
 * it first in the list. Photo files inside ownedPhotoDirectory are tracked and deleted once they
 * are removed, sent or outdated, or when the view model is cleared.
 */
package com.qualevio.armada.ui.screens.detail

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.qualevio.armada.data.remote.toUserMessage
import com.qualevio.armada.data.trip.TripFieldNotesRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import retrofit2.HttpException

/**
 * Primary constructor lets scope, dispatcher and photo directory be injected; a null customScope
 * falls back to viewModelScope.
 */
@HiltViewModel
class TripFieldNotesViewModel(
    private val repository: TripFieldNotesRepository,
    private val customScope: CoroutineScope?,
    private val io: CoroutineDispatcher = Dispatchers.IO,
    private val ownedPhotoDirectory: File? = null
) : ViewModel() {
    /**
     * Hilt path: uses viewModelScope, Dispatchers.IO and the "inspections" folder under the app
     * cache directory, the only folder from which photos are ever deleted.
     */
    @Inject constructor(
        repository: TripFieldNotesRepository,
        @ApplicationContext context: Context
    ) : this(repository, null, Dispatchers.IO, context.cacheDir.resolve("inspections"))

    private val _state = MutableStateFlow(TripFieldNotesState())
    val state: StateFlow<TripFieldNotesState> = _state.asStateFlow()
    // Bumped whenever the shown trip changes; work started under an older value is discarded.
    @Volatile private var generation = 0
    /**
     * Set once in onCleared; jobs that are still finishing read it to delete photos they record
     * afterwards.
     */
    @Volatile private var disposed = false
    /**
     * Fingerprint of the last draft that was given an action id; always set and cleared together
     * with retryActionId.
     */
    private var retryFingerprint: String? = null
    // Action id sent with create; reused while the draft's fingerprint stays the same.
    private var retryActionId: String? = null
    /**
     * Canonical files that may be deleted; a concurrent set because recordOwnedPhoto also runs on
     * io threads inside processPhotos.
     */
    private val ownedPhotos = ConcurrentHashMap.newKeySet<File>()
    private var historyJob: Job? = null
    /**
     * Whether the last load asked for a further page, so retryHistory repeats the same kind of
     * load.
     */
    private var historyRetryMore = false
    private val scope: CoroutineScope get() = customScope ?: viewModelScope

    /**
     * Passes the current requestId, so no trip reset happens; the load is refused if one is
     * already running.
     */
    fun retryHistory() {
        load(_state.value.requestId, historyRetryMore)
    }

    /**
     * Waits for any running history load, then starts a first-page load and waits for it; it stops
     * early if the trip changed meanwhile or load declined and returned null.
     */
    suspend fun refresh(requestId: Int) {
        if (_state.value.requestId != requestId) return
        val observedGeneration = generation
        historyJob?.join()
        if (observedGeneration != generation || _state.value.requestId != requestId) return
        load(requestId)?.join()
    }
    /**
     * Tracks only files directly inside the owned directory whose names start with
     * pod_<requestId>_, so no other file is ever deleted; a file recorded after disposal or a trip
     * change is deleted at once.
     */
    internal fun recordOwnedPhoto(file: File, requestId: Int, observedGeneration: Int) {
        val root = ownedPhotoDirectory?.canonicalFile ?: return
        val photo = file.canonicalFile
        if (photo.parentFile != root || !photo.name.startsWith("pod_${requestId}_")) return
        ownedPhotos += photo
        if (disposed || observedGeneration != generation) releaseOwnedPhotos(listOf(photo))
    }

    /**
     * A file leaves the set only once it is gone or deleted, so a failed delete stays tracked for
     * a later try; runCatching keeps one failing file from stopping the rest.
     */
    private fun releaseOwnedPhotos(files: Iterable<File> = ownedPhotos.toList()) {
        val root = ownedPhotoDirectory?.canonicalFile ?: return
        files.forEach { file ->
            runCatching {
                val canonical = file.canonicalFile
                if (canonical.parentFile == root && canonical in ownedPhotos &&
                    (!canonical.exists() || canonical.delete())
                ) ownedPhotos -= canonical
            }
        }
    }

    override fun onCleared() {
        disposed = true
        releaseOwnedPhotos()
        super.onCleared()
    }

    /**
     * Returns the started job, or null when declined: a non-positive id, a load or submit in
     * progress, or a next page asked for when there is none.
     */
    fun load(requestId: Int, more: Boolean = false): Job? {
        if (requestId <= 0) return null
        // Switching trip: generation goes up first so running jobs discard their results, then the
        // old draft's photos are freed and state starts fresh.
        if (_state.value.requestId != requestId) {
            generation += 1
            releaseOwnedPhotos()
            retryFingerprint = null
            retryActionId = null
            _state.value = TripFieldNotesState(requestId = requestId)
        }
        val current = _state.value
        if (current.isLoading || current.isSubmitting || (more && current.nextBeforeId == null)) return null
        val before = if (more) current.nextBeforeId else null
        historyRetryMore = more
        val observedGeneration = generation
        _state.update { it.copy(isLoading = true, historyError = null) }
        historyJob = scope.launch {
            try {
                // The generation check follows the call because the trip may change while the
                // request is running.
                val response = withContext(io) { repository.list(requestId, before) }
                if (observedGeneration != generation) return@launch
                val data = response.data
                // The response must succeed and name the same trip; anything else turns posting
                // off and shows the message.
                if (response.success && data != null && data.trip.requestId == requestId) {
                    _state.update {
                        // Example: existing ids [9, 8] plus page [8, 7] give [9, 8, 7]; distinctBy
                        // keeps the first copy, which is the one already shown.
                        val notes = ((if (more) it.notes else emptyList()) + data.notes)
                            .distinctBy { note -> note.noteId }.sortedByDescending { note -> note.noteId }
                        it.copy(
                            isLoading = false, loaded = true, canPost = data.canPost,
                            notes = notes, total = data.total, nextBeforeId = data.nextBeforeId
                        )
                    }
                } else {
                    _state.update { it.copy(isLoading = false, canPost = false, historyError = response.message) }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (observedGeneration == generation) _state.update {
                    // 401, 403 and 404 clear the shown notes; other failures keep them beside the
                    // error.
                    val authoritative = error is HttpException && error.code() in listOf(401, 403, 404)
                    it.copy(
                        isLoading = false,
                        canPost = false,
                        notes = if (authoritative) emptyList() else it.notes,
                        historyError = error.toUserMessage()
                    )
                }
            }
        }
        return historyJob
    }

    fun updateCaption(caption: String) {
        // Edits are ignored while a snapshot of the draft is being sent or photos are being
        // processed.
        if (!_state.value.isSubmitting && !_state.value.isProcessing) _state.update {
            it.copy(caption = caption, draftError = null, message = null)
        }
    }

    /**
     * Not blocked by isProcessing, because processPhotos calls it while that flag is still set.
     */
    fun addPhotos(photos: List<File>) {
        if (_state.value.isSubmitting) return
        // Photos past the limit are dropped; example with a limit of 3: 2 existing plus 2 new keep
        // 3 and set the photo-limit message.
        val combined = (_state.value.photos + photos).take(TripFieldNoteRules.MAX_PHOTOS)
        // Recorded before filtering, so a rejected file in the owned folder stays tracked and is
        // deleted on a trip change or clear.
        combined.forEach { recordOwnedPhoto(it, _state.value.requestId, generation) }
        // Checks run in order: photo limit first, then missing or empty files, then oversize
        // files.
        val error = when {
            _state.value.photos.size + photos.size > TripFieldNoteRules.MAX_PHOTOS ->
                "Maksimal 3 foto per catatan."
            combined.any { !it.isFile || it.length() == 0L } ->
                "Foto gagal diproses. Coba pilih atau ambil ulang foto."
            combined.any { it.length() > TripFieldNoteRules.MAX_BYTES } -> "Ukuran setiap foto maksimal 15 MiB."
            else -> null
        }
        _state.update {
            it.copy(
                photos = combined.filter { file -> file.isFile && file.length() in 1L..TripFieldNoteRules.MAX_BYTES },
                draftError = error,
                message = null
            )
        }
    }

    /**
     * Removing a photo also deletes its file when it is owned.
     */
    fun removePhoto(photo: File) {
        if (!_state.value.isSubmitting && !_state.value.isProcessing) {
            _state.update { it.copy(photos = it.photos - photo, draftError = null) }
            releaseOwnedPhotos(listOf(photo))
        }
    }

    /**
     * compress runs on io for each source; a null result or an exception counts as a failure for
     * that source only. Requires canPost.
     */
    fun <T> processPhotos(sources: List<T>, compress: (T) -> File?) {
        val current = _state.value
        if (current.isSubmitting || current.isProcessing || !current.canPost) return
        // Example with a limit of 3: 1 photo and 4 sources give capacity 2, so the first 2 are
        // compressed and the limit message is set.
        val capacity = (TripFieldNoteRules.MAX_PHOTOS - current.photos.size).coerceAtLeast(0)
        val observedGeneration = generation
        _state.update { it.copy(isProcessing = true, draftError = null, message = null) }
        scope.launch {
            try {
                val compressed = withContext(io) {
                    sources.take(capacity).mapNotNull { source ->
                        try {
                            // Recorded right away so a file produced after disposal or a trip
                            // change is deleted.
                            compress(source)?.also { recordOwnedPhoto(it, current.requestId, observedGeneration) }
                        } catch (error: CancellationException) {
                            throw error
                        } catch (_: Exception) {
                            null
                        }
                    }
                }
                if (observedGeneration == generation) {
                    addPhotos(compressed)
                    // Replaces the error set by addPhotos: the limit message if there were too
                    // many sources, otherwise the partial-failure message.
                    if (compressed.size < sources.take(capacity).size || sources.size > capacity) _state.update {
                        it.copy(
                            draftError = if (sources.size > capacity) "Maksimal 3 foto per catatan."
                            else "Sebagian foto gagal diproses. Coba pilih atau ambil ulang foto."
                        )
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                if (observedGeneration == generation) _state.update {
                    it.copy(draftError = "Foto gagal diproses. Coba pilih atau ambil ulang foto.")
                }
            } finally {
                if (observedGeneration == generation) _state.update { it.copy(isProcessing = false) }
                // A job that ends after onCleared frees whatever is still tracked.
                if (disposed) releaseOwnedPhotos()
            }
        }
    }

    fun submit() {
            // Snapshot of the draft; hashing and sending use this copy even if state changes
            // later.
            val draft = _state.value
            if (!draft.canPost || draft.isLoading || draft.isSubmitting || draft.isProcessing) return
            val validationError = TripFieldNoteRules.error(draft.caption, draft.photos)
            if (validationError != null) {
                _state.update { it.copy(draftError = validationError) }
                return
            }
            val observedGeneration = generation
            _state.update { it.copy(isSubmitting = true, draftError = null, message = null) }
            scope.launch {
                try {
                    // Hash of request, caption and photo contents, used to decide whether a retry keeps its action id.
                    val fingerprint = withContext(io) {
                        // Hashes trip id and trimmed caption, then for each photo a zero byte and
                        // that photo's own SHA-256, so the same caption with the same photo
                        // contents in the same order gives the same hex string.
                        val digest = MessageDigest.getInstance("SHA-256")
                        digest.update("${draft.requestId}\n${draft.caption.trim()}".toByteArray())
                        draft.photos.forEach { photo ->
                            digest.update(0)
                            val photoDigest = MessageDigest.getInstance("SHA-256")
                            photo.inputStream().use { input ->
                                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                                while (true) {
                                    val read = input.read(buffer)
                                    if (read < 0) break
                                    if (read > 0) photoDigest.update(buffer, 0, read)
                                }
                            }
                            digest.update(photoDigest.digest())
                        }
                        digest.digest().joinToString("") { "%02x".format(it) }
                    }
                    if (observedGeneration != generation) return@launch
                    // New content gets a new UUID; an unchanged retry sends the same action id
                    // again.
                    if (retryFingerprint != fingerprint) {
                        retryFingerprint = fingerprint
                        retryActionId = UUID.randomUUID().toString()
                    }
                    val actionId = requireNotNull(retryActionId)
                    val response = withContext(io) {
                        repository.create(
                            draft.requestId,
                            draft.caption.trim(),
                            actionId,
                            draft.photos
                        )
                    }
                    if (observedGeneration != generation) return@launch
                    val note = response.data
                    // On success the sent photos are deleted and the retry identity cleared; total
                    // grows only if the note id was not already listed.
                    if (response.success && note != null && note.requestId == draft.requestId) {
                        releaseOwnedPhotos(draft.photos)
                        retryFingerprint = null
                        retryActionId = null
                        _state.update {
                            val exists = it.notes.any { item -> item.noteId == note.noteId }
                            it.copy(
                                notes = (listOf(note) + it.notes).distinctBy { item -> item.noteId }
                                    .sortedByDescending { item -> item.noteId },
                                total = it.total + if (exists) 0 else 1,
                                caption = "",
                                photos = emptyList(),
                                isSubmitting = false,
                                message = "Catatan terkirim."
                            )
                        }
                    } else {
                        // The retry identity is kept, so resubmitting the same draft reuses its
                        // action id.
                        _state.update { it.copy(isSubmitting = false, draftError = response.message) }
                    }
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    if (observedGeneration == generation) _state.update {
                        it.copy(
                            isSubmitting = false,
                            canPost = it.canPost && !(
                                error is HttpException && error.code() in listOf(401, 403)
                            ),
                            draftError = error.toUserMessage()
                        )
                    }
                    // 403 and 409 reload the first history page; isSubmitting was cleared just
                    // above, so only a running load makes this reload be refused.
                    if (observedGeneration == generation && error is HttpException && error.code() in listOf(403, 409)) {
                        load(draft.requestId)
                    }
                } finally {
                    // Photos are deleted here only if the view model was cleared or the trip
                    // changed; otherwise a failed draft keeps its files.
                    if (disposed || observedGeneration != generation) releaseOwnedPhotos(draft.photos)
                }
            }
        }

}
