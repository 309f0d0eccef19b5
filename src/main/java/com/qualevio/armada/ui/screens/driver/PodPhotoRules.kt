package com.qualevio.armada.ui.screens.driver

/**
 * Pure-Kotlin POD photo rules — no Android dependencies.
 * All rules are stateless functions for easy unit testing.
 */
internal object PodPhotoRules {

    /** Maximum POD photos per upload. */
    const val MAX_PHOTOS = 10

    /** Remaining slots for the picker launcher contract. */
    fun remainingSlots(current: Int): Int =
        (MAX_PHOTOS - current).coerceAtLeast(0)

    /**
     * Apply the MAX_PHOTOS limit to an incoming list of picked items.
     * New picks beyond the limit are dropped; existing items are kept.
     *
     * @param picked  items just returned by the picker
     * @param current number of items already in the list (before this pick)
     * @return picked items truncated so total ≤ MAX_PHOTOS
     */
    fun <T> withinLimit(picked: List<T>, current: Int): List<T> =
        picked.take(remainingSlots(current))

    /**
     * Counter label text shown in the UI — "N/MAX_PHOTOS" format.
     */
    fun counterLabel(count: Int): String = "$count/$MAX_PHOTOS"

    /**
     * Returns true only when all three gates are satisfied:
     * count in 1..MAX_PHOTOS, not processing, not uploading.
     */
    fun canSubmit(count: Int, isProcessing: Boolean, isUploading: Boolean): Boolean =
        count in 1..MAX_PHOTOS && !isProcessing && !isUploading
}
