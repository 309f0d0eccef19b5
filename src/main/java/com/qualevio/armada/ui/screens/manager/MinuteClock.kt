package com.qualevio.armada.ui.screens.manager

import androidx.compose.runtime.MutableLongState

/** Updates [now] with the current time (ms) every minute while the enclosing
 *  coroutine runs. */
internal suspend fun tickMinuteClock(now: MutableLongState) {
    while (true) {
        // Set before the first delay, so the time is current right away.
        now.longValue = System.currentTimeMillis()
        kotlinx.coroutines.delay(60_000L)
    }
}
