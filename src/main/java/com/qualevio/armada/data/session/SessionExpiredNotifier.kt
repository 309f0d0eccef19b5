/*
 * Shares one expired-session flag: notifyExpired raises it, collectors of expired see the change,
 * and dismiss clears it. Repeated raises collapse, because a StateFlow skips equal values.
 */
package com.qualevio.armada.data.session

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class SessionExpiredNotifier @Inject constructor() {

    private val _expired = MutableStateFlow(false)
    val expired: StateFlow<Boolean> = _expired.asStateFlow()

    fun notifyExpired() { _expired.value = true }

    fun dismiss() { _expired.value = false }
}
