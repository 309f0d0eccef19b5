/*
 * Fetches the dashboard summary from the API and publishes it through a StateFlow of UI state,
 * with loading, refreshing and error fields, starting a load as soon as the view model is built.
 * load runs on the supplied scope if one is given, otherwise on viewModelScope, and its
 * forceRefresh and silent arguments decide which fields change.
 */
package com.qualevio.armada.ui.screens.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.data.remote.toUserMessage
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class DashboardSummaryViewModel(
    private val apiService: ArmadaApiService,
    private val customScope: CoroutineScope?
) : ViewModel() {
    private val _uiState = MutableStateFlow(DashboardSummaryUiState())
    val uiState: StateFlow<DashboardSummaryUiState> = _uiState.asStateFlow()

    /**
     * Must stay below the _uiState declaration, because property initializers and init blocks run
     * in declaration order and load reads _uiState.
     */
    init {
        load()
    }

    /**
     * Hilt injects through this constructor; the null custom scope makes every load fall back to
     * viewModelScope.
     */
    @Inject
    constructor(apiService: ArmadaApiService) : this(apiService, null)

    private val scope: CoroutineScope
        get() = customScope ?: viewModelScope

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    fun load(forceRefresh: Boolean = false, silent: Boolean = false) {
        // A silent reload is skipped while a visible load runs, so it cannot clear isLoading
        // early.
        if (silent && _uiState.value.isLoading) return
        scope.launch {
            // Only a plain load shows the spinner; load(forceRefresh = true) sets isRefreshing
            // instead.
            if (!silent && !forceRefresh) {
                _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            }
            if (forceRefresh) {
                _uiState.update { it.copy(isRefreshing = true, errorMessage = null) }
            }
            try {
                val response = apiService.getDashboardSummary()
                // A success flag with null data is handled as a failure.
                if (response.success && response.data != null) {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            summary = response.data,
                            errorMessage = null
                        )
                    }
                } else {
                    if (!silent) {
                        val message = if (response.message.isNullOrBlank())
                            "Gagal memuat ringkasan"
                        else
                            response.message
                        _uiState.update { it.copy(isLoading = false, errorMessage = message) }
                    } else {
                        // A silent failure keeps the previous summary and error message.
                        _uiState.update { it.copy(isLoading = false) }
                    }
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = if (silent) it.errorMessage else e.toUserMessage()
                    )
                }
            } finally {
                // Runs after both success and exception, so the refresh indicator does not stay on
                // after a failed request.
                if (forceRefresh) {
                    _uiState.update { it.copy(isRefreshing = false) }
                }
            }
        }
    }
}
