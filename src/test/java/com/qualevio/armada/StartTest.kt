/*
 * Logs in as admin through the launched MainActivity and checks that the home screen shows its
 * completion card and an Overview entry.
 */
package com.qualevio.armada

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@LazyApplication(LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Order 0 makes this the outer rule, so the backend is set up before the compose rule launches
     * the activity.
     */
    @get:Rule(order = 0) val backend = backendRule
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun splashLeadsToLoginThenLoginOpensTheRolesOverview() {
        app.logIn("admin", "admin123")
        app.waitForText("Penyelesaian Trip")
        app.onNodeWithText("Overview").assertExists()
    }
}
