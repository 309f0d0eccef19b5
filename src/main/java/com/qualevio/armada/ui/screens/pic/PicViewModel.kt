/*
 * Holds the state of an approval screen for trips with status "waiting" and publishes it through
 * one StateFlow. Construction launches two coroutines, one reading the stored user session and one
 * fetching the waiting list. Approve and decline post a TripActionRequest, record a success or
 * error message, and on success reload the list and then run the caller's callback. Every write
 * goes through _uiState.update with copy, so coroutines running at the same time change only the
 * fields they name. Messages stay in the state until clearErrorMessage or clearSuccessMessage
 * removes them.
 */
package com.qualevio.armada.ui.screens.pic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.model.TripActionRequest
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

/**
 * The primary constructor takes an optional scope so that every launch can run on a scope supplied
 * by the caller instead of the ViewModel's own.
 */
@HiltViewModel
class PicViewModel(
    private val apiService: ArmadaApiService,
    private val userSessionDao: UserSessionDao,
    private val customScope: CoroutineScope?
) : ViewModel() {

    /**
     * Hilt calls this constructor; the null scope ties every coroutine to the ViewModel's
     * lifecycle.
     */
    @Inject
    constructor(
        apiService: ArmadaApiService,
        userSessionDao: UserSessionDao
    ) : this(apiService, userSessionDao, null)

    // customScope bila diberikan, selain itu viewModelScope
    private val scope: CoroutineScope
        get() = customScope ?: viewModelScope

    private val _uiState = MutableStateFlow(PicUiState())
    /**
     * Read-only view of _uiState; only this class can change the state.
     */
    val uiState: StateFlow<PicUiState> = _uiState.asStateFlow()

    /**
     * Both loads start as separate coroutines, so their order of completion is not fixed; the trip
     * load is not silent, so it sets isLoading before the request goes out.
     */
    init {
        loadUserSession()
        loadWaitingTrips()
    }

    fun loadUserSession() {
        scope.launch {
            try {
                // The session is read once and copied into the state; later changes to the stored
                // session show up only when this method runs again.
                val session = userSessionDao.getSessionDirect()
                _uiState.update { it.copy(userSession = session) }
            } catch (e: Exception) {
                // abaikan, userSession tetap seperti semula
            }
        }
    }

    /**
     * isRefresh picks which flag is shown (isRefreshing or isLoading); silent shows no flag and no
     * error, so it suits background reloads.
     */
    fun loadWaitingTrips(isRefresh: Boolean = false, silent: Boolean = false) {
        // Checked before launching, on the caller's thread: a silent call while a visible load is
        // in progress returns without sending a second request.
        if (silent && (_uiState.value.isLoading || _uiState.value.isRefreshing)) return

        scope.launch {
            if (!silent) {
                _uiState.update {
                    if (isRefresh) {
                        it.copy(
                            isRefreshing = true,
                            errorMessage = null
                        )
                    } else {
                        it.copy(
                            isLoading = true,
                            errorMessage = null
                        )
                    }
                }
            }
            try {
                val response = apiService.getTrips(status = "waiting")
                if (response.success && response.data != null) {
                    val tripsWaiting = response.data
                    // A silent load leaves the flags of a visible load started meanwhile.
                    _uiState.update {
                        it.copy(
                            isLoading = silent && it.isLoading,
                            isRefreshing = silent && it.isRefreshing,
                            waitingTrips = tripsWaiting
                        )
                    }
                } else {
                    // A silent failure changes nothing, so the list already shown stays in place.
                    if (!silent) {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                isRefreshing = false,
                                errorMessage = response.message?.ifBlank { "Gagal memuat daftar approval" }
                                    ?: "Gagal memuat daftar approval"
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // As in the failure branch, a silent load keeps errors out of the state.
                if (!silent) {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            errorMessage = e.toUserMessage()
                        )
                    }
                }
            }
        }
    }

    /**
     * onSuccess runs only when the server reports success; failures and exceptions end with
     * errorMessage set and no callback.
     */
    fun approveTrip(requestId: Int, comment: String = "", onSuccess: () -> Unit = {}) {
        scope.launch {
            // actionTargetRequestId marks the request being submitted. Every outcome clears it
            // together with isActionLoading.
            _uiState.update {
                it.copy(
                    isActionLoading = true,
                    actionTargetRequestId = requestId,
                    errorMessage = null,
                    successMessage = null
                )
            }
            try {
                // Trimming before the blank check means "  ok " is sent as "ok" and "   " is sent
                // as null.
                val trimmedComment = comment.trim()
                val request = TripActionRequest(
                    requestId = requestId,
                    action = "approve",
                    comment = if (trimmedComment.isBlank()) null else trimmedComment
                )
                val response = apiService.tripAction(request)
                if (response.success) {
                    // Without a server message the text names the request, e.g. requestId 42 gives
                    // "Permohonan #REQ-42 berhasil disetujui".
                    val successMsg = response.message?.ifBlank { "Permohonan #REQ-$requestId berhasil disetujui" }
                        ?: "Permohonan #REQ-$requestId berhasil disetujui"
                    _uiState.update {
                        it.copy(
                            isActionLoading = false,
                            actionTargetRequestId = null,
                            successMessage = successMsg
                        )
                    }
                    // loadWaitingTrips launches its own coroutine and returns at once, so
                    // onSuccess runs before the refreshed list arrives; the reload is not silent
                    // and sets isLoading.
                    loadWaitingTrips()
                    onSuccess()
                } else {
                    _uiState.update {
                        it.copy(
                            isActionLoading = false,
                            actionTargetRequestId = null,
                            errorMessage = response.message?.ifBlank { "Gagal menyetujui permohonan" }
                                ?: "Gagal menyetujui permohonan"
                        )
                    }
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isActionLoading = false,
                        actionTargetRequestId = null,
                        errorMessage = e.toUserMessage()
                    )
                }
            }
        }
    }

    /**
     * Follows approveTrip step for step, but sends action "decline" and uses its own fallback
     * texts.
     */
    fun declineTrip(requestId: Int, comment: String = "", onSuccess: () -> Unit = {}) {
        scope.launch {
            _uiState.update {
                it.copy(
                    isActionLoading = true,
                    actionTargetRequestId = requestId,
                    errorMessage = null,
                    successMessage = null
                )
            }
            try {
                val trimmedComment = comment.trim()
                val request = TripActionRequest(
                    requestId = requestId,
                    action = "decline",
                    comment = if (trimmedComment.isBlank()) null else trimmedComment
                )
                val response = apiService.tripAction(request)
                if (response.success) {
                    val successMsg = response.message?.ifBlank { "Permohonan #REQ-$requestId telah ditolak" }
                        ?: "Permohonan #REQ-$requestId telah ditolak"
                    _uiState.update {
                        it.copy(
                            isActionLoading = false,
                            actionTargetRequestId = null,
                            successMessage = successMsg
                        )
                    }
                    // As in approveTrip, the reload is only started here; onSuccess does not wait
                    // for it.
                    loadWaitingTrips()
                    onSuccess()
                } else {
                    _uiState.update {
                        it.copy(
                            isActionLoading = false,
                            actionTargetRequestId = null,
                            errorMessage = response.message?.ifBlank { "Gagal menolak permohonan" }
                                ?: "Gagal menolak permohonan"
                        )
                    }
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isActionLoading = false,
                        actionTargetRequestId = null,
                        errorMessage = e.toUserMessage()
                    )
                }
            }
        }
    }

    /**
     * onLoggedOut runs whether or not clearing the stored session succeeds; on failure the state
     * still holds the old userSession.
     */
    fun logout(onLoggedOut: () -> Unit = {}) {
        scope.launch {
            try {
                userSessionDao.clearSession()
                // The state is cleared only after the stored session has been cleared, so both
                // change together on success.
                _uiState.update { it.copy(userSession = null) }
                onLoggedOut()
            } catch (e: Exception) {
                // tetap keluar walau gagal menghapus session lokal
                onLoggedOut()
            }
        }
    }

    /**
     * Runs synchronously without a coroutine, so the message is gone from the state when this
     * returns.
     */
    fun clearErrorMessage() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    /**
     * Like clearErrorMessage, this changes only its own field and leaves any error message in
     * place.
     */
    fun clearSuccessMessage() {
        _uiState.update { it.copy(successMessage = null) }
    }
}
