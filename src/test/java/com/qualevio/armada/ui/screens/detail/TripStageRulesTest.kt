/*
 * Tests how `driverStageFor` picks the driver's stage from the trip status, the arrival flag and
 * the stop statuses. The status is trimmed and matched regardless of case. The stage is built from
 * the first stop that is not completed, and an ongoing trip with no such stop is inactive. Also
 * tests `tripWithStopCompleted`, which marks one stop completed and updates the trip status and
 * the surat jalan statuses.
 */
package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.SuratJalanDto
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.model.TripStop
import org.junit.Assert.assertEquals
import org.junit.Test

class TripStageRulesTest {
    /**
     * These stops keep their default status, which the later assertions show to be "pending".
     */
    private val pickup = TripStop(stopId = 11, stopType = "pickup", stopOrder = 1)
    private val drop1 = TripStop(stopId = 12, stopType = "drop", stopOrder = 2)
    private val drop2 = TripStop(stopId = 13, stopType = "drop", stopOrder = 3)
    private fun trip(status: String, vararg stops: TripStop) = TripItem(requestId = 7, status = status, stops = stops.toList())
    private fun done(stop: TripStop) = stop.copy(stopStatus = "completed")

    @Test
    fun driverStageFollowsStatusArrivalAndStops() {
        // An approved trip is ready to start at its first stop.
        assertEquals(DriverStage.ReadyToStart(pickup), driverStageFor(trip("approved", pickup, drop1), false))
        // Without arrival the stage is `Heading`. The flag is true for this first pickup, and it
        // is false for pickup 14 further down.
        assertEquals(DriverStage.Heading(pickup, true), driverStageFor(trip(" Ongoing ", pickup, drop1), false))
        assertEquals(DriverStage.AtPickup(pickup, true), driverStageFor(trip("ongoing", pickup, drop1), true))
        val second = pickup.copy(stopId = 14, stopOrder = 2)
        assertEquals(DriverStage.AtPickup(second, false), driverStageFor(trip("ongoing", done(pickup), second, drop1), true))
        // drop1 is not the last drop, because drop2 is still pending.
        assertEquals(DriverStage.AtDrop(drop1, isLastDrop = false, isLastStop = false),
            driverStageFor(trip("ongoing", done(pickup), drop1, drop2), true))
        assertEquals(DriverStage.AtDrop(drop2, isLastDrop = true, isLastStop = true),
            driverStageFor(trip("ongoing", done(pickup), done(drop1), drop2), true))
        assertEquals(DriverStage.Finished, driverStageFor(trip("completed", done(pickup)), false))
        // An ongoing trip with every stop completed is `Inactive`, as is an unknown status such as
        // "waiting".
        assertEquals(DriverStage.Inactive, driverStageFor(trip("ongoing", done(pickup)), true))
        assertEquals(DriverStage.Inactive, driverStageFor(trip("waiting", pickup), false))
    }

    @Test
    fun tripWithStopCompletedMarksTheStopAndItsSuratJalan() {
        val sj = SuratJalanDto(sjId = 1, status = "picked_up")
        val base = trip("ongoing", pickup, drop1).copy(suratJalan = listOf(sj))
        // Only stop 12 changes, and the third argument becomes the trip status. Ids in
        // `deliveredSjIds` become "delivered", and the other `pickedUp` entries end as
        // "picked_up".
        val updated = tripWithStopCompleted(base, 12L, "completed",
            pickedUp = listOf(sj, SuratJalanDto(sjId = 2)), deliveredSjIds = setOf(1))
        assertEquals(listOf("pending", "completed"), updated.stops.map { it.stopStatus })
        assertEquals("completed", updated.status)
        assertEquals(listOf(1 to "delivered", 2 to "picked_up"), updated.suratJalan.map { it.sjId to it.status })
        // Without a status argument, the trip keeps "ongoing".
        assertEquals("ongoing", tripWithStopCompleted(base, 11L).status)
    }
}
