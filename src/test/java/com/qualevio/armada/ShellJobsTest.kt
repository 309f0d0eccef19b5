/*
 * Checks the app shell: each role's Overview, the History, Inbox and Profile tabs with the unread
 * badge, admin shortcuts, tapped push notifications, the FCM token, and analytics screen views.
 * Native graphics lets badgeShown draw the window and look for the error colour, because the badge
 * has no semantics node. With a StandardTestDispatcher, effects that follow a network reply run on
 * the test's main thread. pushAndTap feeds a RemoteMessage to the messaging service, takes the
 * notification it posts, closes the rule's activity, and launches MainActivity from the
 * notification's intent, as a tap would.
 */
package com.qualevio.armada

import android.app.Application
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.RemoteMessage
import com.qualevio.armada.service.fcm.ArmadaFirebaseMessagingService
import com.qualevio.armada.ui.theme.Error
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import stubs.backend.FleetBackend
import stubs.backend.i
import stubs.backend.s

@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ShellJobsTest {
    @get:Rule(order = 0) val backend = backendRule
    // Effects go on on the test's main thread after a network reply, as on a device (the default unconfined
    // dispatcher would go on on OkHttp's thread).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val app = createAndroidComposeRule(MainActivity::class.java, StandardTestDispatcher())
    private val ctx get() = ApplicationProvider.getApplicationContext<Application>()

    private fun tap(text: String, then: String) {
        app.waitForText(text)
        app.onNodeWithText(text).performClick()
        app.waitForText(then)
    }

    /** The unread badge is drawn in the error colour (M3 keeps it out of the semantics tree). */
    private fun badgeShown(tab: String): Boolean {
        val root = app.activity.window.decorView
        // Draws the whole decor view into a bitmap. Only pixels inside the tab label's window
        // bounds are checked for an exact match with Error's ARGB, and the first hit returns true.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val r = app.onNodeWithText(tab).fetchSemanticsNode().boundsInWindow
        return (r.left.toInt() until r.right.toInt()).any { x ->
            (r.top.toInt() until r.bottom.toInt()).any { y -> picture.getPixel(x, y) == Error.toArgb() }
        }
    }

    /** A push for [tripId] through the app's messaging service; its tap starts MainActivity anew. */
    private fun pushAndTap(tripId: Int) {
        val service = Robolectric.buildService(ArmadaFirebaseMessagingService::class.java).create().get()
        // The message carries only data: trip_id, title and body, with the trip id as a string.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("trip_id", "$tripId"); putString("title", "Trip diperbarui"); putString("body", "#$tripId")
        }))
        // single fails unless exactly one notification has been posted. "android.title" is the
        // notification's title extra.
        val notification = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Trip diperbarui", notification.extras.getString("android.title"))
        val intent = shadowOf(notification.contentIntent).savedIntent
        // The rule's activity is closed before the notification's intent is launched, so only the
        // new MainActivity is running.
        app.activityRule.scenario.close()
        ActivityScenario.launch<MainActivity>(intent)
    }

    @Test
    fun mainShowsEachRolesOverviewHistoryInboxWithBadgeAndProfile() {
        // Each role's own Overview: header name and role, and a part of that role's dashboard.
        listOf(listOf("pic", "Putri", "PIC", "Setuju"), listOf("manager", "Maya", "Manajemen", "Rekap"),
            listOf("driver1", "Budi", "Driver", "B 9123 KXA")).forEach { (user, name, role, part) ->
            val id = FleetBackend.db.users.first { it.s("username") == user }.i("userid")
            // Posts an inbox event for this user on trip 1002. It must show under Inbox and light
            // the Inbox badge.
            FleetBackend.db.event(listOf(id), "Pesan $user", "Baru", "trip", 1002)
            // driver1's password is "driver123"; every other user's is the username followed by
            // "123".
            app.logIn(user, if (user == "driver1") "driver123" else "${user}123")
            app.waitForText("Halo, $name")
            app.onNodeWithText(role).assertExists()
            app.waitForText(part)
            tap("History", "Riwayat")
            tap("Inbox", "Pesan $user")
            assertTrue(badgeShown("Inbox"))
            assertFalse(badgeShown("Profile"))
            tap("Profile", "Keluar / Logout")
            app.onNodeWithText("Keluar / Logout").performScrollTo().performClick()
            // Confirming with "Keluar" returns to the login screen, so the next role starts logged
            // out.
            tap("Keluar", "Masuk")
        }
    }

    @Test
    fun adminFabOpensCreateTripAndCompletionCountOpensTheList() {
        app.logIn("admin", "admin123")
        app.waitForText("Penyelesaian Trip (1)")
        app.onNodeWithContentDescription("Buat trip baru").performClick()
        app.waitForText("Buat Request Armada")
        // Back is sent through the activity's dispatcher to leave the create form and return to
        // Overview.
        app.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // The completion count, (1), opens the list of trips waiting for their numbers and scanned
        // Surat Jalan.
        tap("Penyelesaian Trip (1)", "Lengkapi nomor dan scan Surat Jalan")
        app.waitForText("SE/KXB/")
    }

    @Test
    fun tappedPushOpensTheTripPastSplash() {
        app.logIn("admin", "admin123")
        app.waitForText("Penyelesaian Trip")
        pushAndTap(1004)
        // The tap leads straight to trip 1004 because a session is open.
        app.waitForText("Surat Jalan #1004")
    }

    @Test
    fun tappedPushAtLoginIsDropped() {
        app.waitForText("Masuk")
        // The push arrives while the login screen shows. After logging in, the trip must not open.
        pushAndTap(1002)
        app.logIn("admin", "admin123")
        app.waitForText("Penyelesaian Trip")
        // Waits a second and idles, so any late navigation has run before checking that the trip
        // is absent.
        Thread.sleep(1000); app.waitForIdle()
        app.onNodeWithText("#REQ-1002").assertDoesNotExist()
    }

    @Test
    fun newTokenReachesTheServerThoughTheServiceStopsAfterIt() {
        app.logIn("driver1", "driver123")
        app.waitForText("Halo, Budi")
        val service = Robolectric.buildService(ArmadaFirebaseMessagingService::class.java).create()
        service.get().onNewToken("token-baru")
        // The service is destroyed at once. The wait checks that the token still reaches user 5's
        // record on the server within 5 s.
        service.destroy()
        app.waitUntil(5_000) { FleetBackend.db.user(5)!!.s("fcm_token") == "token-baru" }
    }

    @Test
    fun eachRouteChangeReachesAnalyticsAsScreenViewWithTheRole() {
        val analytics = FirebaseAnalytics.getInstance(ctx)
        app.logIn("admin", "admin123")
        app.waitForText("Penyelesaian Trip")
        app.onNodeWithContentDescription("Buat trip baru").performClick()
        app.waitForText("Buat Request Armada")
        // Collects screen_name from each recorded "screen_view" event, in order.
        val screens = analytics.events.filter { it.first == "screen_view" }.map { it.second!!.getString("screen_name") }
        // Only the views from the last "splash" onward are compared: splash, login, main and then
        // create_trip.
        assertEquals(listOf("splash", "login", "main", "create_trip"), screens.drop(screens.lastIndexOf("splash")))
        // The role of the logged-in user is set as the "user_role" user property.
        assertEquals("admin", analytics.userProperties["user_role"])
    }
}
