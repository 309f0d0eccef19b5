/*
 * Checks the pure rules behind the location gate. startGateFor puts precise location before GPS,
 * isPermanentlyDenied needs a prior request with no rationale, and both gate text sets give a
 * message for every blocked gate.
 */
package com.qualevio.armada.ui.components

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LocationGateRulesTest {
    @Test
    fun preciseLocationComesBeforeGpsAndAPermanentDenialSendsToSettings() {
        assertEquals(StartGate.READY, startGateFor(hasPreciseLocation = true, permanentlyDenied = false, gpsEnabled = true))
        // Once precise location is granted, a permanent denial no longer matters, so GPS being off
        // gives ENABLE_GPS.
        assertEquals(StartGate.ENABLE_GPS, startGateFor(hasPreciseLocation = true, permanentlyDenied = true, gpsEnabled = false))
        assertEquals(StartGate.REQUEST_PERMISSION, startGateFor(hasPreciseLocation = false, permanentlyDenied = false, gpsEnabled = false))
        // Without precise location, a permanent denial sends the user to settings even when GPS is
        // on.
        assertEquals(StartGate.OPEN_APP_SETTINGS, startGateFor(hasPreciseLocation = false, permanentlyDenied = true, gpsEnabled = true))
    }

    @Test
    fun aDenialIsPermanentOnlyWhenRequestedAndNoRationaleIsOffered() {
        assertTrue(isPermanentlyDenied(requested = true, shouldShowRationale = false))
        assertFalse(isPermanentlyDenied(requested = true, shouldShowRationale = true))
        // Never having asked is not a permanent denial, even with no rationale offered.
        assertFalse(isPermanentlyDenied(requested = false, shouldShowRationale = false))
    }

    @Test
    fun everyBlockedGateHasAMessageAndTheOpenGateNone() {
        for (texts in listOf(StartTripGateTexts, ResumeGateTexts)) {
            assertNull(texts.gateMessage(StartGate.READY))
            // Every gate except READY must have a non-blank message in both text sets.
            StartGate.entries.filter { it != StartGate.READY }.forEach { assertTrue(!texts.gateMessage(it).isNullOrBlank()) }
        }
        assertNull(resumeActionLabel(StartGate.READY))
        // Only blocked gates get an action label; READY has none.
        assertEquals("Aktifkan GPS", resumeActionLabel(StartGate.ENABLE_GPS))
    }
}
