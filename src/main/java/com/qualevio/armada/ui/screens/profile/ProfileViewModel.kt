/*
 * Keeps the profile screen's state in one StateFlow. On creation it reads the stored session and
 * fetches the remote profile, each in its own coroutine. loadProfile merges the fetched profile
 * into state and rewrites the stored session only when its isIt flag differs. logout empties both
 * the store and the state, and all work runs on the injected scope when one is given.
 */
package com.qualevio.armada.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.local.UserSessionEntity
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.data.remote.toUserMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel internal constructor(
    private val userSessionDao: UserSessionDao,
    private val apiService: ArmadaApiService,
    private val customScope: CoroutineScope?
) : ViewModel() {

    /**
     * Hilt builds the view model through this constructor, and the null scope makes getScope fall
     * back to viewModelScope.
     */
    @Inject
    constructor(
        userSessionDao: UserSessionDao,
        apiService: ArmadaApiService
    ) : this(userSessionDao, apiService, null)

    private fun getScope(): CoroutineScope =
        customScope ?: viewModelScope

    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    init {
        loadSession()
        loadProfile()
    }

    fun loadSession() {
        getScope().launch {
            try {
                val session = userSessionDao.getSessionDirect()
                _uiState.update { it.copy(session = session) }
            } catch (e: Exception) {
                // Silently fail on session load
            }
        }
    }

    fun loadProfile() {
        getScope().launch {
            // Clearing the old error at the start of each attempt stops a retry from showing a
            // stale message.
            _uiState.update { it.copy(isLoadingProfile = true, profileError = null) }
            try {
                val response = apiService.getProfile()
                // A call that reports success but carries no data counts as a failure, and a blank
                // server message is replaced by the fixed text.
                if (!response.success || response.data == null) {
                    _uiState.update {
                        it.copy(
                            isLoadingProfile = false,
                            profileError = response.message.ifBlank { "Gagal memuat detail profil" }
                        )
                    }
                    return@launch
                }

                val profile = response.data
                val currentSession = userSessionDao.getSessionDirect()
                // For example, a stored isIt of false with a profile isIt of true saves and shows
                // the updated copy; with no stored session, null is kept and nothing is written.
                val updatedSession = if (currentSession != null && currentSession.isIt != profile.isIt) {
                    currentSession.copy(isIt = profile.isIt).also {
                        userSessionDao.saveSession(it)
                    }
                } else {
                    currentSession
                }

                _uiState.update {
                    it.copy(
                        session = updatedSession,
                        profile = profile,
                        isLoadingProfile = false
                    )
                }
            } catch (e: Exception) {
                // An exception from either the API or the DAO ends loading with a mapped message.
                _uiState.update {
                    it.copy(isLoadingProfile = false, profileError = e.toUserMessage())
                }
            }
        }
    }

    fun logout(onLoggedOut: () -> Unit = {}) {
        getScope().launch {
            try {
                userSessionDao.clearSession()
                _uiState.update {
                    it.copy(session = null, profile = null)
                }
                // The callback runs even when clearing fails, but in that case the state still
                // holds the old session and profile.
                onLoggedOut()
            } catch (e: Exception) {
                // Proceed to log out regardless
                onLoggedOut()
            }
        }
    }
}
