/*
 * Holds in-progress drop input: selected ids, photo paths and a comment, all empty by default.
 */
package com.qualevio.armada.data.pod

data class DropDraft(
    val selectedSjIds: Set<Int> = emptySet(),
    val receiptPhotoPaths: Map<Int, String> = emptyMap(),
    val truckPhotoPaths: List<String> = emptyList(),
    val groundPhotoPaths: List<String> = emptyList(),
    val comment: String = "",
) {
    /**
     * Selected ids alone don't count; any photo or a comment with non-whitespace text makes this
     * true.
     */
    val hasContent: Boolean
        get() = receiptPhotoPaths.isNotEmpty() || truckPhotoPaths.isNotEmpty() ||
            groundPhotoPaths.isNotEmpty() || comment.isNotBlank()
}
