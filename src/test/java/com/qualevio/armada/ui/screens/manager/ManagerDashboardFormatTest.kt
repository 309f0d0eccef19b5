/*
 * Tests formatting helpers of the manager dashboard: which recap period a range selects, pin
 * numbers, running time and percentage deltas.
 */
package com.qualevio.armada.ui.screens.manager

import com.qualevio.armada.data.model.DashboardRecap
import com.qualevio.armada.data.model.DashboardRunningTrip
import com.qualevio.armada.data.model.RecapPeriod
import com.qualevio.armada.ui.components.parseServerTimestamp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ManagerDashboardFormatTest {
    @Test
    fun recapRangePicksItsPeriodAndWeekIsTheDefault() {
        val recap = DashboardRecap(today = RecapPeriod(total = 1), week = RecapPeriod(total = 7), month = RecapPeriod(total = 30))
        // `assertSame` shows that the period object itself is returned, with week as the default
        // range.
        assertSame(recap.week, recapFor(recap, DEFAULT_RECAP_RANGE))
        assertSame(recap.today, recapFor(recap, RecapRange.TODAY))
        assertSame(recap.month, recapFor(recap, RecapRange.MONTH))
        // A missing recap gives null.
        assertNull(recapFor(null, RecapRange.WEEK))
    }

    @Test
    fun pinsFollowListOrder() {
        val trips = listOf(DashboardRunningTrip(requestId = 42), DashboardRunningTrip(requestId = 7))
        // Pins are numbered from 1 in list order and keyed by request id.
        assertEquals(mapOf(42 to 1, 7 to 2), pinNumbers(trips))
    }

    @Test
    fun runningTimeInWholeMinutesAndHours() {
        val start = "2025-01-01 08:00:00"
        val startMs = parseServerTimestamp(start)!!
        // 3,599,999 ms is just under an hour and is shown in whole minutes, rounded down.
        assertEquals("59m", runningSince(start, startMs + 3_599_999))
        // 3,900,000 ms is 65 minutes, shown with the minutes padded to two digits.
        assertEquals("1j 05m", runningSince(start, startMs + 3_900_000))
        // A current time before the start gives null, as do an unparseable or missing start.
        assertNull(runningSince(start, startMs - 1))
        assertNull(runningSince("kemarin", startMs))
        assertNull(runningSince(null, startMs))
    }

    @Test
    fun deltaIsRoundedBeforeItsSign() {
        // 18.4 rounds to 18.
        assertEquals("↑ 18%", deltaLabel(18.4))
        // −0.6 rounds to −1, which gets the down arrow.
        assertEquals("↓ 1%", deltaLabel(-0.6))
        // 0.4 rounds to 0, which is shown with no arrow.
        assertEquals("0%", deltaLabel(0.4))
        assertNull(deltaLabel(null))
    }
}
