package com.qualevio.armada.ui.components

import androidx.lifecycle.ViewModel
import com.qualevio.armada.data.session.SessionExpiredNotifier
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/** Exposes the app-wide session-expired flag to the sheet. */
@HiltViewModel
class SessionExpiredViewModel @Inject constructor(
    private val notifier: SessionExpiredNotifier,
) : ViewModel() {
    val expired: StateFlow<Boolean> = notifier.expired

    fun dismiss() = notifier.dismiss()
}
