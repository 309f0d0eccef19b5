/*
 * Extends TripDetailViewModel to add photos to a trip's POD draft. Sources are first capped by
 * PodPhotoRules against the photos already held, then each is compressed and stored on io, and the
 * UI draft grows one stored file at a time. isProcessing stays true for the whole loop, and a
 * final update clears it and sets the user message.
 */
package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.ui.screens.driver.PodPhotoRules
import java.io.File
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.update

// Each accepted photo is compressed and stored in the POD draft store first;
// only a stored file is then appended to the draft's photos.

internal suspend fun TripDetailViewModel.addPodPhotos(
    sources: List<Any>,
    compress: (Any) -> File?,
    tripId: Int,
) {
    val accepted = PodPhotoRules.withinLimit(sources, _uiState.value.podDraft.photos.size)

    _uiState.update { it.copy(podDraft = it.podDraft.copy(isProcessing = true)) }

    var rejected = 0
    for (source in accepted) {
        val persisted = withContext(io) {
            // A null from compress skips the store and is counted as a rejection.
            val file = compress(source) ?: return@withContext null
            podDraftStore.addPhoto(tripId, file)
        }
        if (persisted != null) {
            _uiState.update { state ->
                state.copy(podDraft = state.podDraft.copy(
                    photos = state.podDraft.photos + persisted))
            }
        } else {
            rejected++
        }
    }

    _uiState.update { state ->
        val settled = state.podDraft.copy(isProcessing = false)
        // Failures win over the limit notice, so 2 failed photos show the count even if sources
        // were also trimmed; with neither, the old actionMessage is kept.
        val message = when {
            rejected > 0 -> "$rejected foto gagal diproses, coba ambil ulang atau pilih foto lain"
            accepted.size < sources.size -> "Maksimal 10 foto per trip"
            else -> state.actionMessage
        }
        state.copy(podDraft = settled, actionMessage = message)
    }
}
