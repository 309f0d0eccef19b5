/*
 * Holds the trip completion detail screen state: the loaded trip, the entered numbers, remote
 * images, pending local uploads and removal ids. Two derived flags gate editing and finalizing.
 */
package com.qualevio.armada.ui.screens.administration

import com.qualevio.armada.data.model.AdminSjImage
import com.qualevio.armada.data.model.TripItem

data class TripCompletionDetailUiState(
    val allowed: Boolean = false,
    val loading: Boolean = false,
    val saving: Boolean = false,
    val trip: TripItem? = null,
    val numbers: List<String> = emptyList(),
    val remoteImages: List<AdminSjImage> = emptyList(),
    val localUploads: List<String> = emptyList(),
    val removeIds: List<Long> = emptyList(),
    val revision: Long = 1,
    val dirty: Boolean = false,
    val completed: Boolean = false,
    val canCorrectFinal: Boolean = false,
    val pendingOperation: String? = null,
    val error: String? = null,
    val message: String? = null
) {
    /**
     * A completed trip stays editable only with canCorrectFinal, and loading, saving or a pending
     * operation locks editing.
     */
    val editable: Boolean
        get() = allowed && (!completed || canCorrectFinal) && !loading && !saving && pendingOperation == null

    /**
     * Finalizing needs saved changes, non-blank numbers that stay unique after trimming, and at
     * least one remote image. For example, "A1" and " A1" count as duplicates.
     */
    val canFinalize: Boolean
        get() = editable && !completed && !dirty && numbers.isNotEmpty() &&
            numbers.none(String::isBlank) && numbers.map(String::trim).distinct().size == numbers.size &&
            remoteImages.isNotEmpty()
}
