/*
 * Drives the change-password form. Three setters write each field into one state flow and clear
 * any shown error. submit checks a snapshot of that state locally before calling the API. On a
 * successful response it clears the local session, resets the form to defaults and runs the
 * caller's callback. A rejected response or an exception ends submission with an error message in
 * the state.
 */
package com.qualevio.armada.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.model.ChangePasswordRequest
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.data.remote.toUserMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Panjang minimum password baru. */
const val MIN_PASSWORD_LENGTH = 5

/**
 * Validasi lokal Ubah Password. Return `null` kalau valid, atau pesan error
 * Bahasa Indonesia siap-tampil.
 */
fun validateChangePassword(
    old: String,
    new: String,
    confirm: String,
): String? {
    val oldTrim = old.trim()
    val newTrim = new.trim()
    val confirmTrim = confirm.trim()
    // Checks run in order and only the first failure is returned. For example, old "abc", new "
    // abcd " and confirm "x" trim new to "abcd" (4 chars), so the minimum-length message is
    // reported and the confirm check is never reached.
    return when {
        oldTrim.isEmpty() -> "Password saat ini wajib diisi"
        newTrim.isEmpty() -> "Password baru wajib diisi"
        newTrim.length < MIN_PASSWORD_LENGTH -> "Password baru minimal 5 karakter"
        newTrim == oldTrim -> "Password baru harus berbeda dari password saat ini"
        confirmTrim != newTrim -> "Konfirmasi password baru tidak sama"
        else -> null
    }
}

/**
 * Hilt builds this through the secondary constructor, which passes null, so the primary
 * constructor is the only way to supply another scope.
 */
@HiltViewModel
class ChangePasswordViewModel(
    private val userSessionDao: UserSessionDao,
    private val apiService: ArmadaApiService,
    /** Override scope; `null` berarti VM pakai viewModelScope. */
    private val customScope: CoroutineScope?,
) : ViewModel() {

    /** Hilt constructor. */
    @Inject
    constructor(
        userSessionDao: UserSessionDao,
        apiService: ArmadaApiService,
    ) : this(userSessionDao, apiService, null)

    /**
     * Read on every access: a non-null customScope replaces viewModelScope for launched work.
     */
    private val scope: CoroutineScope get() = customScope ?: viewModelScope

    private val _uiState = MutableStateFlow(ChangePasswordUiState())
    val uiState: StateFlow<ChangePasswordUiState> = _uiState.asStateFlow()

    fun onOldPasswordChange(value: String) {
        // Editing any field drops the previous error, so a stale message disappears as the user
        // types.
        _uiState.update { it.copy(oldPassword = value, error = null) }
    }

    fun onNewPasswordChange(value: String) {
        _uiState.update { it.copy(newPassword = value, error = null) }
    }

    fun onConfirmPasswordChange(value: String) {
        _uiState.update { it.copy(confirmPassword = value, error = null) }
    }

    /**
     * Submit form. Sukses → clear sesi lokal + invoke [onLoggedOut] supaya
     * caller bisa trigger navigasi ke Login.
     *
     * Idempoten: kalau [ChangePasswordUiState.isSubmitting] true, call
     * diabaikan agar tidak ada request ganda.
     */
    fun submit(onLoggedOut: () -> Unit) {
        // Reads one snapshot, so validation and the request use the same field values.
        val current = _uiState.value
        if (current.isSubmitting) return

        val validationError = validateChangePassword(
            old = current.oldPassword,
            new = current.newPassword,
            confirm = current.confirmPassword,
        )
        if (validationError != null) {
            _uiState.update { it.copy(error = validationError) }
            return
        }

        scope.launch {
            _uiState.update { it.copy(isSubmitting = true, error = null) }
            try {
                // Sends trimmed values, matching what was validated; the typed text in state stays
                // untrimmed.
                val response = apiService.changePassword(
                    ChangePasswordRequest(
                        current.oldPassword.trim(),
                        current.newPassword.trim(),
                    )
                )
                if (!response.success) {
                    // A blank server message falls back to the fixed text.
                    val msg = response.message.takeIf { it.isNotBlank() }
                        ?: "Gagal mengubah password. Silakan coba lagi."
                    _uiState.update { it.copy(isSubmitting = false, error = msg) }
                    return@launch
                }

                // Sukses → wipe sesi lokal.
                userSessionDao.clearSession()
                // Replacing the whole state wipes the entered passwords and resets isSubmitting
                // before the callback runs.
                _uiState.value = ChangePasswordUiState()
                onLoggedOut()
            } catch (ce: CancellationException) {
                // Rethrown so coroutine cancellation propagates instead of being shown as a form
                // error.
                throw ce
            } catch (e: Exception) {
                // Any other exception, including one from clearSession, becomes display text and
                // re-enables submission.
                _uiState.update {
                    it.copy(isSubmitting = false, error = e.toUserMessage())
                }
            }
        }
    }
}
