/*
 * Holds three password text inputs, a submitting flag and an optional error, all defaulting to
 * empty.
 */
package com.qualevio.armada.ui.screens.profile

data class ChangePasswordUiState(
    val oldPassword: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
