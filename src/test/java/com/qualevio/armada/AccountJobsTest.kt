/*
 * Robolectric UI tests that drive MainActivity through login, profile, password change, logout,
 * inbox, update prompts and session expiry, much as a user would. backendRule runs first and
 * starts and resets FleetBackend. The tests then set up data or break it by editing
 * FleetBackend.db directly. They check results both on screen and in db. Helpers wrap logging in,
 * reopening the app, pressing back and waiting for text to vanish.
 */
package com.qualevio.armada

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import stubs.backend.FleetBackend

@LazyApplication(LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Order 0 makes the backend start and reset before the compose rule at order 1 launches the
     * activity.
     */
    @get:Rule(order = 0) val backend = backendRule
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each access reads FleetBackend.db as it stands after the reset.
     */
    private val db get() = FleetBackend.db

    /**
     * Waiting for "Overview" confirms the login reached the main screen before the test goes on.
     */
    private fun enter(user: String, password: String) = app.logIn(user, password).also { app.waitForText("Overview") }

    /** The app is closed and opened again. */
    private fun reopen() = app.activityRule.scenario.close().let { ActivityScenario.launch(MainActivity::class.java) }

    /**
     * Presses back on the activity's own thread, then hands that activity to the check, for
     * example to see whether it is finishing.
     */
    private fun back(then: (MainActivity) -> Unit = {}) =
        app.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); then(it) }

    private fun tap(text: String) = app.onNodeWithText(text).performClick()

    /**
     * Polls up to 10 seconds until no node has this text; it is the counterpart of waitForText.
     */
    private fun gone(text: String) = app.waitUntil(10_000) { app.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun splashOpensMainForTheStoredSession() {
        enter("driver1", "driver123")
        // The new launch must skip Login, which shows the session stored by the first run is
        // reused.
        reopen().use {
            app.waitForText("Overview")
            app.onNodeWithText("Masuk").assertDoesNotExist()
        }
    }

    @Test
    fun loginRefusesEmptyAndWrongThenOpensMain() {
        app.waitForText("Masuk")
        tap("Masuk")
        app.waitForText("Username dan password tidak boleh kosong")
        // Types into the fields the empty attempt left blank, with a wrong password.
        app.logIn("driver1", "salah")
        app.waitForText("Username atau password salah")
        // Only the password is replaced; the username typed before stays and is reused.
        app.onNodeWithText("Password").performTextReplacement("driver123")
        tap("Masuk")
        app.waitForText("Overview")
    }

    @Test
    fun profileShowsTheAccountWithRetryOnFailure() {
        enter("driver1", "driver123")
        // User 5 is the account the later assertions show as driver1; its nik is kept so it can be
        // restored.
        val user = db.user(5)!!
        val nik = user.get("nik")
        // A value the server cannot write: api/auth/me.php answers 500.
        user.add("nik", object : JsonElement() { override fun deepCopy() = this; override fun toString(): String = error("") })
        // Reopening makes the Profile screen fetch the account afresh, against the broken record.
        reopen().use {
            app.waitForText("Overview")
            tap("Profile")
            app.waitForText("Gagal memuat detail")
            // Restoring the value first lets the retry tap that follows succeed.
            user.add("nik", nik)
            app.onNodeWithText("Gagal memuat detail. Ketuk untuk coba lagi").performScrollTo().performClick()
            app.waitForText("3175010101900005")
            listOf("Budi Santoso", "081200000005", "driver1").forEach { app.onNodeWithText(it).assertExists() }
        }
    }

    @Test
    fun changePasswordChecksThenLogsOut() {
        enter("driver1", "driver123")
        tap("Profile")
        tap("Ganti Password")
        app.onNodeWithText("Password saat ini").performTextInput("driver123")
        app.onNodeWithText("Password baru").performTextInput("rahasia9")
        // The confirmation differs from the new password, so the first save must stop on the
        // mismatch message.
        app.onNodeWithText("Konfirmasi password baru").performTextInput("rahasia0")
        tap("Simpan Password")
        app.waitForText("Konfirmasi password baru tidak sama")
        app.onNodeWithText("Konfirmasi password baru").performTextReplacement("rahasia9")
        tap("Simpan Password")
        app.waitForText("Masuk")
        // Landing on Login and the changed stored password together show the change went through
        // and the session ended.
        assertEquals("rahasia9", db.user(5)!!.get("password").asString)
    }

    @Test
    fun logoutAfterConfirmationOpensLogin() {
        enter("pic", "pic123")
        tap("Profile")
        app.onNodeWithText("Keluar / Logout").performScrollTo().performClick()
        app.waitForText("Keluar dari akun?")
        tap("Keluar")
        app.waitForText("Masuk")
        app.onNodeWithText("Overview").assertDoesNotExist()
        // Login is the only screen left after logout, so back closes the activity.
        back { assertTrue(it.isFinishing) }
    }

    @Test
    fun inboxRefreshesOpensTripAndMarksAllRead() {
        // Both events go to user 1, the admin account logged in below.
        db.event(listOf(1), "Trip baru", "#1001", "trip", 1001)
        db.event(listOf(1), "Trip lain", "#1004", "trip", 1004)
        enter("admin", "admin123")
        tap("Inbox")
        app.waitForText("Trip lain")
        db.event(listOf(1), "Trip ketiga", "#1002", "trip", 1002)
        // Swiping down on the scrollable list pulls to refresh, which must bring in the event
        // added after the inbox opened.
        app.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown() }
        app.waitForText("Trip ketiga")
        tap("Trip baru")
        app.waitForText("#REQ-1001")
        // Opening "Trip baru", the first event stored, marks only that notification read.
        app.waitUntil(10_000) { db.notifications.map { it.get("is_read").asInt } == listOf(1, 0, 0) }
        back()
        tap("Tandai semua dibaca")
        app.waitUntil(10_000) { db.notifications.all { it.get("is_read").asInt == 1 } }
    }

    @Test
    fun optionalUpdateCanBeDismissed() {
        enter("pic", "pic123")
        // The newer version is set only after the first launch's check has run.
        db.version.addProperty("latest_version_code", 10309)
        db.version.addProperty("latest_version_name", "1.3.9")
        // The app is opened again: the check runs on its first resume (the one at launch saw no update).
        reopen().use {
            app.waitForText("Ada Versi Baru")
            tap("Nanti")
            gone("Ada Versi Baru")
        }
        // A fresh launch after the dismissal must not show the optional prompt again.
        ActivityScenario.launch(MainActivity::class.java).use {
            app.waitForText("Overview")
            Thread.sleep(3_000) // time for the check on resume to answer
            app.onNodeWithText("Ada Versi Baru").assertDoesNotExist()
        }
    }

    @Test
    fun requiredUpdateCannotBeDismissed() {
        // A minimum version is set before login, so the blocking prompt appears right after it.
        db.version.addProperty("min_version_code", 10309)
        app.logIn("pic", "pic123")
        app.waitForText("Perbarui Aplikasi Dulu")
        app.onNodeWithText("Nanti").assertDoesNotExist()
        // Back must leave the required prompt on screen.
        back()
        app.onNodeWithText("Perbarui Aplikasi Dulu").assertExists()
    }

    @Test
    fun expiredSessionSheetLeadsBackToLogin() {
        enter("pic", "pic123")
        // Clearing the tokens invalidates the session, so the next request, from History, must
        // bring up the expired-session sheet.
        db.tokens.clear()
        tap("History")
        app.waitForText("Sesi Berakhir")
        tap("Login Kembali")
        app.waitForText("Masuk")
        gone("Sesi Berakhir")
    }
}
