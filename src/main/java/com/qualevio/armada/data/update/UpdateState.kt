/*
 * Result of resolveUpdateState: forced update, optional update, or nothing to show.
 */
package com.qualevio.armada.data.update

sealed interface UpdateState {
    data class Required(val info: AppVersionInfo) : UpdateState
    data class Optional(val info: AppVersionInfo) : UpdateState
    data object None : UpdateState
}
