/*
 * Holds forced-update info in a state flow: requireUpdate publishes it after a 426 response,
 * collectors of required see it, and clear resets it to null.
 */
package com.qualevio.armada.data.update

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class AppUpdateNotifier @Inject constructor() {
    private val _required = MutableStateFlow<AppVersionInfo?>(null)
    val required: StateFlow<AppVersionInfo?> = _required.asStateFlow()

    fun requireUpdate(info: AppVersionInfo) {
        _required.value = info
    }

    fun clear() {
        _required.value = null
    }
}
