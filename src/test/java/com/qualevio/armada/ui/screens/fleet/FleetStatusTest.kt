/*
 * Tests that `computeFleetStatuses` ages each truck in server time, obtained by adding
 * `serverOffsetMs` to the device clock, and marks old or unknown positions stale. Also tests the
 * fleet summary text and selection by request id.
 */
package com.qualevio.armada.ui.screens.fleet

import com.qualevio.armada.data.tracking.FleetTruck
import com.qualevio.armada.data.tracking.LiveLocation
import com.qualevio.armada.data.tracking.LiveTrackingState
import com.qualevio.armada.data.tracking.computeFleetStatuses
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FleetStatusTest {
    /**
     * Every truck shares one position, and only its update time varies.
     */
    private fun truck(id: Int, updatedAt: Long) = FleetTruck(id, LiveLocation(-6.2, 106.8, updatedAtMs = updatedAt))

    @Test
    fun trucksAreAgedInServerTimeAndStaleOnesCounted() {
        val now = 1_000_000L
        // The server clock here is 1,000,000 − 60,000 = 940,000 ms.
        val statuses = computeFleetStatuses(
            listOf(truck(1, 890_000), truck(2, 800_000), truck(3, 0)),
            nowMs = now,
            serverOffsetMs = -60_000,
        )
        // 110 s on the device clock, but 50 s in server time: still live.
        assertEquals(LiveTrackingState.Live(statuses[0].truck.location, 50), statuses[0].state)
        // 940,000 − 800,000 gives 140 s, which counts as stale.
        assertEquals(LiveTrackingState.Stale(statuses[1].truck.location, 140), statuses[1].state)
        // An update time of 0 gives no age, and the truck counts as stale.
        assertEquals(LiveTrackingState.Stale(statuses[2].truck.location, null), statuses[2].state)
        assertEquals(listOf(false, true, true), statuses.map { it.isStale })

        // The summary counts all three trucks and the two stale ones.
        assertEquals("3 armada · 2 terputus", fleetSummaryText(statuses))
        assertEquals(2, resolveSelection(2, statuses)?.truck?.requestId)
        // An id with no truck selects nothing.
        assertNull(resolveSelection(9, statuses))
    }
}
