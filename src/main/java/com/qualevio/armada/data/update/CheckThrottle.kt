/*
 * Allows a check when none has succeeded yet, or once at least intervalMs has passed since the
 * last markSuccess.
 */
package com.qualevio.armada.data.update

class CheckThrottle(private val intervalMs: Long) {
    private var lastSuccessMs: Long? = null

    fun shouldCheck(nowMs: Long): Boolean {
        val last = lastSuccessMs ?: return true
        return nowMs - last >= intervalMs
    }

    fun markSuccess(nowMs: Long) {
        lastSuccessMs = nowMs
    }
}
