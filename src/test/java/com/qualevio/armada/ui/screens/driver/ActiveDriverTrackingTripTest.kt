package com.qualevio.armada.ui.screens.driver

import com.qualevio.armada.data.model.JourneyItem
import com.qualevio.armada.data.model.JourneyMember
import com.qualevio.armada.data.model.TripItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ActiveDriverTrackingTripTest {
    private fun trip(id: Int, status: String) = TripItem(requestId = id, status = status)
    private fun journey(status: String, vararg members: Pair<Int, String>) =
        JourneyItem(status = status, members = members.map { (id, s) -> JourneyMember(requestId = id, status = s) })

    @Test
    fun keepsTheTrackedOngoingTripElsePrefersStandaloneTripsOverJourneyMembers() {
        val trips = listOf(trip(1, "approved"), trip(2, "Ongoing"), trip(3, "ongoing"))
        val journeys = listOf(journey("ongoing", 4 to "ongoing", 1 to "ongoing"), journey("approved", 5 to "ongoing"))
        assertEquals(3, activeDriverTrackingTrip(trips, journeys, 3))
        // Member 1 is also a standalone trip, judged by that trip's status (approved).
        assertEquals(2, activeDriverTrackingTrip(trips, journeys, 1))
        // Only members of an ongoing journey count.
        assertEquals(4, activeDriverTrackingTrip(listOf(trip(1, "approved")), journeys, 5))
        assertNull(activeDriverTrackingTrip(listOf(trip(1, "completed")), emptyList(), 1))
    }
}
