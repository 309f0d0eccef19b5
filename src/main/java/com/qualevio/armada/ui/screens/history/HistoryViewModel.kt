/*
 * Loads the trip history, narrows it to the current user, and exposes it with user-chosen filters
 * as a single observable UI state. loadHistory fetches trips, scopes them by the stored session's
 * role, and stores both the full list and a filtered copy. The filter setters only re-run
 * applyHistoryFilters over the last fetched list, with no new fetch. A fetch runs once on
 * creation, and callers may trigger visible, refreshing or silent reloads later.
 */
package com.qualevio.armada.ui.screens.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.data.remote.toUserMessage
import com.qualevio.armada.data.trip.TripLifecycleRepository
import com.qualevio.armada.domain.trip.isInHistory
import com.qualevio.armada.ui.screens.dashboard.assignedTo
import com.qualevio.armada.ui.screens.dashboard.visibleToDriver
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HistoryViewModel(
    private val apiService: ArmadaApiService,
    private val userSessionDao: UserSessionDao,
    private val customScope: CoroutineScope?,
    private val lifecycleRepository: TripLifecycleRepository? = null
) : ViewModel() {

    private val _uiState = MutableStateFlow(HistoryUiState())
    val uiState: StateFlow<HistoryUiState> = _uiState.asStateFlow()

    /**
     * Hilt uses this constructor, which passes a null scope so every launch falls back to
     * viewModelScope.
     */
    @Inject constructor(
        apiService: ArmadaApiService,
        userSessionDao: UserSessionDao,
        lifecycleRepository: TripLifecycleRepository
    ) : this(apiService, userSessionDao, null, lifecycleRepository)

    init {
        // Tarik riwayat awal.
        loadHistory()
    }

    private fun getScope(): CoroutineScope {
        return customScope ?: viewModelScope
    }

    fun loadHistory(isRefresh: Boolean = false, silent: Boolean = false) {
        // A silent reload is dropped while a loading or refreshing flag is set, so it never races
        // a visible load.
        if (silent && (_uiState.value.isLoading || _uiState.value.isRefreshing)) return
        getScope().launch {
            // Silent loads touch no flags and clear no error before fetching.
            if (!silent) {
                _uiState.update {
                    if (isRefresh) it.copy(isRefreshing = true, errorMessage = null)
                    else it.copy(isLoading = true, errorMessage = null)
                }
            }
            try {
                // The lifecycle repository's "history" list is preferred, and apiService.getTrips
                // is used only when no repository was supplied.
                val response = lifecycleRepository?.list("history") ?: apiService.getTrips()
                if (response.success && response.data != null) {
                    val all = response.data

                    val session = userSessionDao.getSessionDirect()
                    // The role match ignores case, so "Driver" counts, and such users keep only
                    // trips assigned to their userId that are also visible to drivers.
                    val scoped = if (session != null && session.role.equals("driver", ignoreCase = true)) {
                        all.assignedTo(session.userId).visibleToDriver()
                    } else all

                    // Without a stored session, the history status filter is skipped and every
                    // scoped trip is kept, while a missing adminStatus is treated as
                    // "not_required".
                    val filtered = if (session != null) {
                        scoped.filter {
                            isInHistory(
                                it.status,
                                it.adminStatus ?: "not_required",
                                session.role
                            )
                        }
                    } else scoped

                    // Filtered trips are recomputed inside the update from the current filters, so
                    // filter changes made during the fetch are kept. A silent load leaves the flags
                    // of a visible load started meanwhile.
                    _uiState.update {
                        it.copy(
                            isLoading = silent && it.isLoading,
                            isRefreshing = silent && it.isRefreshing,
                            allTrips = filtered,
                            filteredTrips = applyHistoryFilters(filtered, it.filters)
                        )
                    }
                } else {
                    // On a failed response, a silent load changes nothing and shows no error.
                    if (!silent) {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                isRefreshing = false,
                                errorMessage = response.message?.takeIf { msg -> msg.isNotBlank() } ?: "Gagal memuat riwayat"
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Exceptions during a silent load are swallowed with no state change.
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

    // Filter mutations

    fun setQuery(query: String) = updateFilters { it.copy(query = query) }
    fun setStatus(status: String?) = updateFilters { it.copy(status = status) }
    fun setOrigin(origin: String?) = updateFilters { it.copy(origin = origin) }
    fun setDestination(destination: String?) = updateFilters { it.copy(destination = destination) }
    /**
     * A custom range clears any preset, so the two date filters never apply together.
     */
    fun setDateRange(startMillis: Long?, endMillis: Long?) = updateFilters {
        it.copy(datePreset = null, startDateMillis = startMillis, endDateMillis = endMillis)
    }
    /**
     * Choosing a preset, or null, clears the custom range.
     */
    fun setDatePreset(preset: DatePreset?) = updateFilters {
        it.copy(datePreset = preset, startDateMillis = null, endDateMillis = null)
    }
    fun resetFilters() = updateFilters { HistoryFilters() }

    private fun updateFilters(transform: (HistoryFilters) -> HistoryFilters) {
        // Filters and filteredTrips change in one atomic update, so the filtered list always
        // matches allTrips and the filters it was computed from.
        _uiState.update {
            val newFilters = transform(it.filters)
            it.copy(
                filters = newFilters,
                filteredTrips = applyHistoryFilters(it.allTrips, newFilters)
            )
        }
    }
}
