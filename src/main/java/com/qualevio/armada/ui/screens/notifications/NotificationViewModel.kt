/*
 * Keeps the notification screen's state in one StateFlow and changes it through API calls that run
 * on the supplied scope, or on viewModelScope when none is given. The list is fetched on creation
 * and on request. Marking all items read asks the server first and reloads the list only if it
 * succeeds. Marking one item read updates local state at once and sends the request without
 * waiting for it. Opening a trip resolves a route and passes it to the caller or reports an error.
 */
package com.qualevio.armada.ui.screens.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.model.MarkReadRequest
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.data.remote.toUserMessage
import com.qualevio.armada.ui.navigation.TripDestinationResolver
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class NotificationViewModel(
    private val apiService: ArmadaApiService,
    private val userSessionDao: UserSessionDao,
    private val customScope: CoroutineScope?,
    private val destinationResolver: TripDestinationResolver? = null
) : ViewModel() {

    /**
     * The injected constructor passes a null scope, so work runs on viewModelScope.
     */
    @Inject
    constructor(
        apiService: ArmadaApiService,
        userSessionDao: UserSessionDao,
        destinationResolver: TripDestinationResolver
    ) : this(apiService, userSessionDao, null, destinationResolver)

    // Falls back to viewModelScope when no scope is supplied
    private val scope: CoroutineScope
        get() = customScope ?: viewModelScope

    private val _uiState = MutableStateFlow(NotificationUiState())
    val uiState: StateFlow<NotificationUiState> = _uiState.asStateFlow()

    /**
     * This block must come after _uiState is initialised, because the load it starts updates that
     * flow.
     */
    init {
        loadNotifications()
    }

    /**
     * isRefresh only picks which progress flag is raised. Every outcome clears both flags, and the
     * old error is cleared when the load starts.
     */
    fun loadNotifications(isRefresh: Boolean = false) {
        scope.launch {
            try {
                if (isRefresh) {
                    _uiState.update { it.copy(isRefreshing = true, errorMessage = null) }
                } else {
                    _uiState.update { it.copy(isLoading = true, errorMessage = null) }
                }

                val response = apiService.getNotifications()
                // A successful response with null data counts as a failure.
                if (response.success && response.data != null) {
                    _uiState.update { 
                        it.copy(
                            items = response.data.items,
                            unreadCount = response.data.unreadCount,
                            isLoading = false,
                            isRefreshing = false
                        ) 
                    }
                } else {
                    // A blank server message falls back to the fixed text.
                    _uiState.update { it.copy(errorMessage = response.message.ifBlank { "Gagal memuat notifikasi" }, isLoading = false, isRefreshing = false) }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(errorMessage = e.toUserMessage(), isLoading = false, isRefreshing = false) }
            }
        }
    }

    fun markRead(notifId: Int) {
        // The lookup reads the current snapshot. An unknown id does nothing, and so does an id
        // that is already read, which stops the count dropping twice.
        val item = _uiState.value.items.find { it.notifId == notifId }
        // The unread count drops by one but never goes below 0, so 0 stays 0.
        if (item != null && !item.isReadBool) {
            // Optimistically mark the item as read before the request completes
            _uiState.update { state ->
                state.copy(
                    items = state.items.map {
                        if (it.notifId == notifId) it.copy(isRead = 1)
                        else it
                    },
                    unreadCount = (state.unreadCount - 1).coerceAtLeast(0)
                )
            }

            scope.launch {
                try {
                    // The response is not checked, so a rejection on the server leaves the local
                    // item marked read.
                    apiService.markNotificationRead(MarkReadRequest(notifId = notifId))
                } catch (e: Exception) {
                    // Ignored; the local state keeps the optimistic update
                }
            }
        }
    }

    fun markAllRead() {
        // Nothing changes locally until the server succeeds and the list reloads.
        sendMarkRead(MarkReadRequest(markAll = true))
    }

    fun openTrip(tripId: Int, onRoute: (String) -> Unit) {
        scope.launch {
            try {
                // A missing resolver gives null, so it shows the same error as a trip that cannot
                // be resolved.
                val route = destinationResolver?.resolve(tripId)
                if (route == null) {
                    _uiState.update { it.copy(errorMessage = "Trip tidak tersedia untuk akun ini.") }
                } else {
                    onRoute(route)
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(errorMessage = e.toUserMessage()) }
            }
        }
    }

    private fun sendMarkRead(request: MarkReadRequest) {
        scope.launch {
            try {
                val response = apiService.markNotificationRead(request)
                if (response.success) {
                    // This reload raises isLoading, not isRefreshing.
                    loadNotifications()
                }
            } catch (e: Exception) {
                // Silently handle failure to mark notifications read
            }
        }
    }
}
