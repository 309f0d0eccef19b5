/*
 * Checks when tracking should resume. It needs a driver role, matched regardless of case, a
 * non-zero trip id, and a trip that is not already tracked; auto-resume asks once, then waits for
 * READY on a new trip.
 */
package com.qualevio.armada.ui.components

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ResumeTrackingTest {
    @Test
    fun resumesOnlyForADriverWithAnActiveTripThatIsNotBeingTracked() {
        assertTrue(shouldResumeTracking("Driver", 5, isTracking = false))
        // Tracking trip 4 does not cover trip 5, so resuming is still wanted.
        assertTrue(shouldResumeTracking("driver", 5, isTracking = true, trackingTripId = 4))
        assertFalse(shouldResumeTracking("driver", 5, isTracking = true, trackingTripId = 5))
        assertFalse(shouldResumeTracking("pic", 5, isTracking = false))
        assertFalse(shouldResumeTracking(null, 5, isTracking = false))
        // A trip id of 0 counts as no active trip.
        assertFalse(shouldResumeTracking("driver", 0, isTracking = false))
    }

    @Test
    fun autoResumeAsksOnceThenRunsOnlyForANewTripWhenTheGateIsReady() {
        assertTrue(shouldAutoResumeTracking(StartGate.REQUEST_PERMISSION, 5, null, prompted = false))
        // Once the prompt has been shown, a gate that is still blocked does not trigger another
        // attempt.
        assertFalse(shouldAutoResumeTracking(StartGate.REQUEST_PERMISSION, 6, 5, prompted = true))
        assertTrue(shouldAutoResumeTracking(StartGate.READY, 6, 5, prompted = true))
        // READY alone is not enough when the trip id equals the earlier one (5 and 5).
        assertFalse(shouldAutoResumeTracking(StartGate.READY, 5, 5, prompted = true))
    }
}
