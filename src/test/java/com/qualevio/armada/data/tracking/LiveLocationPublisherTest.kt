/*
 * Checks the assignment lease and the live location publisher using a hand-driven clock, a fake
 * sign-in and a fake sink. The lease reads time only through its lambda, so each assignment to now
 * decides what current() returns next. The publisher test records every accepted sink write in a
 * list, then runs a series of publishes that must each be refused, and finally expects the list to
 * still hold only the first write.
 */
package com.qualevio.armada.data.tracking

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric because a failed write is logged through android.util.Log.
@RunWith(RobolectricTestRunner::class)
class LiveLocationPublisherTest {
    /**
     * The status "ongoing" lets the lease hold this assignment and the publisher write for it;
     * request 5 and assignment 9 reappear in the expected write.
     */
    private val assignment = TrackingAssignment(requestId = 5, assignmentId = 9, driverId = 7, armadaId = 3, status = "ongoing")

    @Test
    fun leaseHoldsAConfirmedAssignmentFor30Seconds() {
        var now = 1_000L
        // Confirmed at 1_000, the assignment is still current at 30_999 and gone at 31_000, so the
        // hold lasts exactly 30_000 ms.
        val lease = TrackingAssignmentLease { now }
        lease.confirm(assignment)
        now = 30_999L
        assertEquals(assignment, lease.current())
        now = 31_000L
        assertNull(lease.current())
        // A generation captured before invalidate() is stale afterwards, so confirmIfCurrent with
        // it refuses, while a freshly read generation is accepted.
        val generation = lease.generation()
        lease.invalidate()
        assertEquals(false, lease.confirmIfCurrent(assignment, generation))
        assertEquals(true, lease.confirmIfCurrent(assignment, lease.generation()))
        assertEquals(assignment, lease.current())
        // Confirming an assignment whose status is not ongoing empties the lease rather than
        // holding it.
        lease.confirm(assignment.copy(status = "completed"))
        assertNull(lease.current())
    }

    @Test
    fun publisherWritesOnlyForAnOngoingAssignmentItMayStillPublish() = runBlocking {
        val writes = mutableListOf<Pair<Int, Map<String, Any?>>>()
        var signedIn = true
        val signIn = object : FirebaseSignIn { override suspend fun ensureSignedIn() = signedIn }
        val sink = object : LiveLocationSink {
            override suspend fun update(requestId: Int, fields: Map<String, Any?>) {
                // Latitude 0.5 makes the sink throw; publish must then return false instead of
                // letting the error escape, and nothing is recorded.
                if (fields["latitude"] == 0.5) error("write rejected")
                writes += requestId to fields
            }
        }
        val publisher = LiveLocationPublisher(signIn, sink)
        val sample = LocationSample(-6.2, 106.8, speedMps = 3f, bearingDegrees = -30f)
        assertEquals(true, publisher.publish(assignment, sample))
        // Bearing -30 comes out as 330 (-30 + 360), the Float speed 3 is widened to the Double
        // 3.0, and the assignment id is written as the Long 9.
        assertEquals(5 to mapOf("latitude" to -6.2, "longitude" to 106.8, "sample_assignment_id" to 9L, "speed" to 3.0, "heading" to 330.0), writes.single())
        var checks = 0
        // The first call of mayPublish answers true (checks becomes 1) and the second answers
        // false (2 < 2 fails), so the publisher must check again before writing.
        assertEquals(false, publisher.publish(assignment, sample, mayPublish = { ++checks < 2 }))
        assertEquals(false, publisher.publish(assignment.copy(status = "completed"), sample))
        // Latitude 91 is outside -90..90, so the sample is refused.
        assertEquals(false, publisher.publish(assignment, sample.copy(latitude = 91.0)))
        assertEquals(false, publisher.publish(assignment, sample.copy(latitude = 0.5)))
        signedIn = false
        // With sign-in failing, nothing is written.
        assertEquals(false, publisher.publish(assignment, sample))
        assertEquals(1, writes.size)
    }
}
