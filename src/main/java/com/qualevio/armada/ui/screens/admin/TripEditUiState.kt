package com.qualevio.armada.ui.screens.admin

import com.qualevio.armada.data.model.MasterDataResponse
import com.qualevio.armada.data.model.TripEditRequest
import com.qualevio.armada.data.model.TripItem

// ── State ─────────────────────────────────────────────────────────────────────

data class TripEditUiState(
    val trip: TripItem? = null,
    val revision: Long = 0L,
    /** Edited trip fields. */
    val patch: TripEditRequest? = null,
    val reason: String = "",
    val isSaving: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val successMessage: String? = null,
    val canEdit: Boolean = false,
    val masterData: MasterDataResponse? = null,
    val isIt: Boolean = false,
    val userRole: String = "",
)
