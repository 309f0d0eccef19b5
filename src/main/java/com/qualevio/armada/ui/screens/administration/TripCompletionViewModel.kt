/*
 * Loads trips awaiting administrative completion for the session user and publishes them through
 * uiState. load reads the stored session and rejects roles that fail canCreateTrip. It then lists
 * trips in the administration scope and keeps only completed trips whose adminStatus is pending.
 * Nothing loads on creation, so the screen must call load.
 */
package com.qualevio.armada.ui.screens.administration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.remote.toUserMessage
import com.qualevio.armada.data.trip.TripLifecycleRepository
import com.qualevio.armada.domain.trip.canCreateTrip
import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class TripCompletionViewModel(
    private val repository: TripLifecycleRepository,
    private val sessions: UserSessionDao,
    private val customScope: CoroutineScope?
) : ViewModel() {

    private val state = MutableStateFlow(TripCompletionUiState())
    val uiState: StateFlow<TripCompletionUiState> = state.asStateFlow()

    /**
     * Hilt builds the view model through this constructor, so customScope is null and load runs in
     * viewModelScope.
     */
    @Inject
    constructor(
        repository: TripLifecycleRepository,
        sessions: UserSessionDao
    ) : this(repository, sessions, null)

    fun load() {
        // Skips the call while the state already marks a load as in progress.
        if (state.value.loading) return
        (customScope ?: viewModelScope).launch {
            state.value = state.value.copy(loading = true, error = null)
            try {
                val user = sessions.getSessionDirect()
                if (user == null || !canCreateTrip(user.role)) {
                    // Replaces the whole state instead of copying it, so trips from an earlier
                    // load are cleared.
                    state.value = TripCompletionUiState(
                        allowed = false,
                        loading = false,
                        error = "Penyelesaian Trip hanya untuk Admin dan IT."
                    )
                    return@launch
                }
                val response = repository.list("administration")
                if (response.success && response.data != null) {
                    // Both checks are exact and case-sensitive: status completed with adminStatus
                    // pending is kept, while completed with approved is dropped.
                    val pendingAdmin = response.data.filter {
                        it.status == "completed" && it.adminStatus == "pending"
                    }
                    state.value = TripCompletionUiState(
                        allowed = true,
                        loading = false,
                        trips = pendingAdmin,
                        error = null
                    )
                } else {
                    throw IllegalStateException(response.message.toString())
                }
            } catch (e: Exception) {
                // Copying keeps allowed and trips from the last successful load, so that list
                // stays alongside the error.
                state.value = state.value.copy(
                    loading = false,
                    error = e.toUserMessage()
                )
            }
        }
    }
}
