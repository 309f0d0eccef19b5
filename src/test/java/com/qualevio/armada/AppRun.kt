package com.qualevio.armada

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf
import stubs.backend.FleetBackend

/**
 * Test rule run before the activity rule: starts the backend stand-in (so the app's base URL points at it before the
 * application is created) and resets its data, then grants the notification and location permissions.
 */
val backendRule = TestRule { base, _ ->
    object : org.junit.runners.model.Statement() {
        override fun evaluate() {
            FleetBackend.start()
            FleetBackend.reset()
            shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )
            base.evaluate()
        }
    }
}

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * The compose rule of MainActivity. Effects (state collection, navigation after a network reply) go on on the test's
 * main thread, as on a device; with the default unconfined dispatcher they went on on OkHttp's or the IO threads, and
 * a screen could miss its view model's state for good.
 */
@OptIn(ExperimentalTestApi::class)
fun appRule(): AppRule = createAndroidComposeRule(MainActivity::class.java, StandardTestDispatcher())

/**
 * Rule inside [appRule]: closes the activity when the test ends, so that a screen's periodic refresh (a delay loop on
 * the test's clock) doesn't keep Compose from ever getting idle.
 */
fun AppRule.leaveRule() = TestRule { base, _ ->
    object : org.junit.runners.model.Statement() {
        override fun evaluate() {
            try {
                base.evaluate()
            } finally {
                activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
            }
        }
    }
}

fun AppRule.waitForText(text: String, timeoutMs: Long = 30_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Logs in through the Login screen, as a user would. */
fun AppRule.logIn(username: String, password: String) {
    waitForText("Masuk")
    onNodeWithText("Username").performTextInput(username)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Masuk").performClick()
}
