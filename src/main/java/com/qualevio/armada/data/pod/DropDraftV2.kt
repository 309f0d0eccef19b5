package com.qualevio.armada.data.pod

/**
 * V2 drop draft keyed by user, assignment, request and stop, carrying the
 * expected revision and action id alongside the captured content.
 */
data class DropDraftV2(
    val schemaVersion: Int = 2,
    val userId: Int,
    val assignmentId: Long,
    val requestId: Int,
    val stopId: Long,
    val expectedRevision: Long,
    val actionId: String,
    val photoPaths: List<String> = emptyList(),
    val comment: String = "",
    val cargoQuantities: Map<Long, String>? = null,
) {
    /**
     * A null or empty quantity map and a whitespace-only comment both count as no content; one
     * photo path alone is enough.
     */
    val hasContent: Boolean
        get() = photoPaths.isNotEmpty() || comment.isNotBlank() ||
            (cargoQuantities?.isNotEmpty() == true)
}
