/*
 * Checks resolveUpdateState, which combines the installed version code, a forced info, the regular
 * info and a dismissed version code into Required, Optional or None. Traced: 10200 is below the
 * minimum 10300, so Required; 10308 is below the latest 10400, so Optional unless 10400 was
 * dismissed; a newer latest of 10500 reappears despite that dismissal; a latest equal to the
 * installed code gives None.
 */
package com.qualevio.armada.data.update

import org.junit.Assert.assertEquals
import org.junit.Test

class UpdateDecisionTest {
    private val info = AppVersionInfo(minVersionCode = 10300, latestVersionCode = 10400)

    @Test
    fun requiredBeatsOptionalAndADismissalHidesOnlyThatVersion() {
        assertEquals(UpdateState.Required(info), resolveUpdateState(10200, null, info, 0))
        assertEquals(UpdateState.Optional(info), resolveUpdateState(10308, null, info, 0))
        assertEquals(UpdateState.None, resolveUpdateState(10308, null, info, 10400))
        assertEquals(UpdateState.Optional(info.copy(latestVersionCode = 10500)),
            resolveUpdateState(10308, null, info.copy(latestVersionCode = 10500), 10400))
        // An HTTP 426 always asks for the update, whatever the regular answer says.
        assertEquals(UpdateState.Required(info), resolveUpdateState(10308, info, null, 10400))
        assertEquals(UpdateState.None, resolveUpdateState(10308, null, info.copy(minVersionCode = 0, latestVersionCode = 10308), 0))
    }
}
