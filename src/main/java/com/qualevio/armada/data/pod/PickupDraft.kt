package com.qualevio.armada.data.pod

/**
 * Serializable shape of a multi-SJ inspection draft, persisted to disk so the
 * in-progress photos and SJ numbers can be restored.
 */
data class PickupDraft(
    val sjs: List<SuratJalanDraftState> = emptyList(),
    val cargoPhotoPaths: List<String> = emptyList(),
) {
    /**
     * An SJ entry counts only with a non-blank number or a photo path, so entries with only blank
     * numbers leave the draft empty.
     */
    val hasContent: Boolean get() = sjs.any { it.sjNo.isNotBlank() || it.photoPath != null } ||
        cargoPhotoPaths.isNotEmpty()
}
