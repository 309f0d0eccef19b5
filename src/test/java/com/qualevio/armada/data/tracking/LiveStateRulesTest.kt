package com.qualevio.armada.data.tracking

import org.junit.Assert.assertEquals
import org.junit.Test

class LiveStateRulesTest {
    private val fix = LiveLocation(-6.2, 106.8, updatedAtMs = 910_000L)

    @Test
    fun aFixIsLiveUntilNinetySecondsOfServerTimeThenStale() {
        assertEquals(LiveTrackingState.Waiting, computeLiveState(null, 1_000_000L, 0L))
        assertEquals(LiveTrackingState.Stale(fix.copy(updatedAtMs = 0L), null), computeLiveState(fix.copy(updatedAtMs = 0L), 1_000_000L, 0L))
        assertEquals(LiveTrackingState.Live(fix, 90), computeLiveState(fix, 1_000_000L, 0L))
        // The server offset counts: 500 ms more pushes the same fix past the window.
        assertEquals(LiveTrackingState.Stale(fix, 90), computeLiveState(fix, 1_000_000L, 500L))
        // A device clock behind the fix never gives a negative age.
        assertEquals(LiveTrackingState.Live(fix, 0), computeLiveState(fix, 900_000L, 0L))
    }
}
