package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.ui.screens.driver.PodPhotoRules
import java.io.File

/**
 * The submit rules live in PodPhotoRules; this class only passes the photo count and busy flags.
 */
data class PodDraftUi(
    val photos: List<File> = emptyList(),
    val comment: String = "",
    val isProcessing: Boolean = false,
    val isUploading: Boolean = false,
) {
    /**
     * canSubmit: Mengecek apakah PodDraftUi sudah valid untuk disubmit.
     * Menggunakan [PodPhotoRules] dari modul driver.
     */
    val canSubmit: Boolean
        get() = PodPhotoRules.canSubmit(
            count = photos.size,
            isProcessing = isProcessing,
            isUploading = isUploading,
        )
}
