package com.qualevio.armada.ui.screens.profile

import com.qualevio.armada.data.local.UserSessionEntity
import com.qualevio.armada.data.model.ProfileData

/**
 * UI state untuk layar Profil.
 */
data class ProfileUiState(
    val session: UserSessionEntity? = null,
    val profile: ProfileData? = null,
    val isLoadingProfile: Boolean = false,
    val profileError: String? = null,
)
