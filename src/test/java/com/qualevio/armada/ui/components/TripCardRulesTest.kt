/*
 * Checks the trip card's text helpers: the detour chip, header initials, first name, role labels,
 * and server timestamps turned into relative time.
 */
package com.qualevio.armada.ui.components

import com.qualevio.armada.data.model.TripDetour
import com.qualevio.armada.ui.navigation.UserRole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TripCardRulesTest {
    @Test
    fun onlyAFlaggedDetourGetsAChipWordedByTheServer() {
        assertNull(detourChipText(null))
        assertNull(detourChipText(TripDetour(flagged = false, chip = "+4 km")))
        assertEquals("+4 km", detourChipText(TripDetour(flagged = true, chip = "+4 km", label = "Memutar")))
        // A blank chip falls back to the label; a flagged detour with neither gives no chip.
        assertEquals("Memutar", detourChipText(TripDetour(flagged = true, chip = " ", label = "Memutar")))
        assertNull(detourChipText(TripDetour(flagged = true)))
        // Only the PIC role is shown the chip.
        assertTrue(showsDetourChip(UserRole.PIC))
        assertFalse(showsDetourChip(UserRole.DRIVER))
    }

    @Test
    fun namesAndRolesAreShortenedForTheHeader() {
        // Extra spaces are ignored and only the first two words count, giving "SW".
        assertEquals("SW", initialsOf("  sari   wijaya putri "))
        // A name with no letters gives "?".
        assertEquals("?", initialsOf(" "))
        assertEquals("Sari", firstNameOf("Sari Wijaya"))
        assertEquals("PIC", formatRoleLabel("pic"))
        // Labels are either upper-cased ("PIC") or capitalized ("Admin").
        assertEquals("Admin", formatRoleLabel("ADMIN"))
    }

    @Test
    fun relativeTimeIsReadInJakartaTime() {
        val ts = parseServerTimestamp("2025-01-10 08:00:00")!!
        // The server string is read as UTC+7 local time, so 08:00 there is 01:00 UTC, one hour
        // past UTC midnight.
        assertEquals(1_736_470_800_000L, ts)
        assertEquals(ts, parseServerTimestamp("2025-01-10T08:00:00.000Z"))
        // 59 s gives the just-now text; 300_000 ms is five minutes; at 8 days the absolute date is
        // shown.
        assertEquals("Baru saja", formatRelativeTime("2025-01-10 08:00:00", ts + 59_000))
        assertEquals("5 mnt lalu", formatRelativeTime("2025-01-10 08:00:00", ts + 300_000))
        assertEquals("10 Jan 2025", formatRelativeTime("2025-01-10 08:00:00", ts + 8 * 86_400_000L))
        // Text that cannot be parsed is returned unchanged.
        assertEquals("garbage", formatRelativeTime("garbage", ts))
    }
}
