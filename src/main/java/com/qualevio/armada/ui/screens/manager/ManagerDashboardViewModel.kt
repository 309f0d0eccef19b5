/*
 * Exposes the running-list expanded flag as a StateFlow seeded once from RunningListPrefs at
 * construction; setExpanded persists first, then publishes.
 */
package com.qualevio.armada.ui.screens.manager

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// Owns the "Sedang jalan" collapsed/expanded toggle, persisted via RunningListPrefs.
@HiltViewModel
class ManagerDashboardViewModel @Inject constructor(private val prefs: RunningListPrefs) : ViewModel() {
    private val _expanded = MutableStateFlow(prefs.isExpanded)
    val expanded: StateFlow<Boolean> = _expanded.asStateFlow()

    /**
     * Only this setter keeps the preference and the flow in step; later preference changes made
     * elsewhere never reach the flow.
     */
    fun setExpanded(expanded: Boolean) { prefs.isExpanded = expanded; _expanded.value = expanded }
}
