/*
 * Immutable snapshot of the login screen, replaced by copy on every change.
 */
package com.qualevio.armada.ui.screens.login

data class LoginUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val isSuccess: Boolean = false,
    val userRole: String? = null,
    val username: String = "",
    val fullName: String? = null,
    val isIt: Boolean = false,
)
