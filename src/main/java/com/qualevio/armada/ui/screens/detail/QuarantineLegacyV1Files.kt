package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.pod.InspectionDraftStore

// Asks the store to quarantine its legacy V1 draft files.
internal class QuarantineLegacyV1Files(private val store: InspectionDraftStore) {
    /**
     * Returns the store call's result, and its errors propagate unchanged.
     */
    suspend fun execute() = store.quarantineLegacyV1Files()
}
