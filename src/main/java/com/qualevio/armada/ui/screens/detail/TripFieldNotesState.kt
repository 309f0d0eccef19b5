/*
 * Holds one immutable snapshot of field-note state: the loaded notes with their count and optional
 * nextBeforeId, a draft caption and photo files, plus busy flags and error messages.
 */
package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.TripFieldNote
import java.io.File

/**
 * Every field has a default, so a no-argument instance is empty, idle and not yet loaded.
 */
data class TripFieldNotesState(
    val requestId: Int = 0,
    val isLoading: Boolean = false,
    val loaded: Boolean = false,
    val canPost: Boolean = false,
    val notes: List<TripFieldNote> = emptyList(),
    val total: Int = 0,
    val nextBeforeId: Long? = null,
    val caption: String = "",
    val photos: List<File> = emptyList(),
    val isSubmitting: Boolean = false,
    val isProcessing: Boolean = false,
    val historyError: String? = null,
    val draftError: String? = null,
    val message: String? = null,
)
