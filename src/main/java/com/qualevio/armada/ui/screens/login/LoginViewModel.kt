/*
 * Drives the login screen by restoring a stored session on creation, sending credentials to the
 * API, saving the returned session locally and then registering the device for push messages in
 * the background. Every change lands in one LoginUiState flow that the screen observes. Coroutines
 * start in customScope when one is given, otherwise in viewModelScope, and logout wipes both the
 * stored session and the state.
 */
package com.qualevio.armada.ui.screens.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.local.UserSessionEntity
import com.qualevio.armada.data.model.LoginRequest
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.data.remote.toUserMessage
import com.qualevio.armada.service.fcm.registerFcmDevice
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The primary constructor lets a caller supply its own scope, while the Hilt constructor passes
 * null.
 */
@HiltViewModel
class LoginViewModel(
    private val apiService: ArmadaApiService,
    private val userSessionDao: UserSessionDao,
    private val customScope: CoroutineScope? // Kalau null, pakai viewModelScope
) : ViewModel() {

    // Constructor khusus buat Hilt/Dagger.
    @Inject
    constructor(
        apiService: ArmadaApiService,
        userSessionDao: UserSessionDao,
    ) : this(apiService, userSessionDao, null) // Kalau di-inject Hilt, customScope-nya kosong

    // Helper function buat milih Scope mana yang mau dipakai
    private fun getScope(): CoroutineScope {
        // Picked on each call, so a supplied scope replaces viewModelScope for every launch,
        // including the FCM one.
        return customScope ?: viewModelScope
    }

    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * Initializers and init blocks run in source order, so _uiState must stay declared above this
     * block.
     */
    init {
        // Cek session aktif saat startup
        checkActiveSession()
    }

    fun checkActiveSession() {
        getScope().launch {  // Pakai helper
            // A DAO failure is treated like having no session, so the screen just stays on login.
            val session = try { userSessionDao.getSessionDirect() } catch (_: Exception) { null }
            // A stored row with a blank token counts as logged out, and this path only ever sets
            // success and never resets it.
            if (session != null && session.token.isNotBlank()) {
                _uiState.update {
                    it.copy(
                        isSuccess = true,
                        userRole = session.role,
                        username = session.username,
                        fullName = session.fullName,
                        isIt = session.isIt,
                    )
                }
            }
        }
    }

    fun login(username: String, password: String) {
        // "  " fails this check, but the username is trimmed later while the password is sent as
        // typed.
        if (username.isBlank() || password.isBlank()) {
            _uiState.update { it.copy(error = "Username dan password tidak boleh kosong") }
            return
        }

        getScope().launch {  // Pakai helper
            // Clearing error and isSuccess first means a retry after a failure drops the old
            // message.
            _uiState.update { it.copy(isLoading = true, error = null, isSuccess = false) }
            try {
                val result = apiService.login(
                    LoginRequest(username = username.trim(), password = password)
                )
                if (result.success && result.data != null) {
                    // The fixed id 1 means every login writes the same session row.
                    val session = UserSessionEntity(
                        id = 1,
                        token = result.data.token,
                        userId = result.data.userId,
                        username = result.data.username,
                        fullName = result.data.fullName,
                        role = result.data.role,
                        isIt = result.data.isIt,
                    )
                    // Saved before isSuccess is set, so registerFcmDevice and a later
                    // checkActiveSession find the new token.
                    userSessionDao.saveSession(session)
                    // Registrasi FCM device
                    try {
                        // The token arrives asynchronously, so the listener fires after the
                        // success state below is already set and never delays login.
                        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                            if (task.isSuccessful && !task.result.isNullOrBlank()) {
                                // Launched in the chosen scope on IO, so it is dropped if that
                                // scope is cancelled before the listener runs.
                                getScope().launch(Dispatchers.IO) {
                                    try {
                                        registerFcmDevice(task.result, apiService, userSessionDao)
                                    } catch (_: Exception) {
                                    }
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        // Gagal ambil token FCM diabaikan, login tetap lanjut
                    }

                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isSuccess = true,
                            userRole = result.data.role,
                            username = result.data.username,
                            fullName = result.data.fullName,
                            isIt = result.data.isIt,
                            error = null,
                        )
                    }
                } else {
                    // The API answered but refused, and for example an empty message shows "Login
                    // gagal".
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = result.message.ifBlank { "Login gagal" },
                            isSuccess = false,
                        )
                    }
                }
            } catch (e: Exception) {
                // Errors from both the network call and saveSession end up here, so a save failure
                // shows an error even after the API accepted the login.
                _uiState.update { it.copy(isLoading = false, error = e.toUserMessage(), isSuccess = false) }
            }
        }
    }

    fun logout() {
        getScope().launch {  // Pakai helper
            try { userSessionDao.clearSession() } catch (_: Exception) {}
            // Resetting to a fresh LoginUiState clears the role and name too, and this happens
            // even when clearSession failed.
            _uiState.update { LoginUiState() }
        }
    }

    /**
     * Runs synchronously with no coroutine, so the error disappears at once.
     */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }
}
