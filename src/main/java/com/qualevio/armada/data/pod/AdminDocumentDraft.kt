/*
 * Captures one user's unsent document edits for one request, plus a revision and sync flags; new
 * drafts start dirty and unacknowledged.
 */
package com.qualevio.armada.data.pod

import com.qualevio.armada.data.model.TripCommand

data class AdminDocumentDraft(
    val userId: Int,
    val requestId: Int,
    val numbers: List<String>,
    val localUploads: List<String>,
    val removeIds: List<Long>,
    val revision: Long,
    val dirty: Boolean = true,
    val command: TripCommand? = null,
    val operation: String? = null,
    val acknowledged: Boolean = false,
)
