/*
 * Tests the History screen's grouping by day, its search, and its filters with counts, with the
 * default time zone set to Asia/Jakarta in @Before and restored in @After. openHistory dates three
 * finished trips to today, yesterday and 5 Mar 2025 before logging in, so the group headers and
 * date filters have known answers. see() requires the exact set of the three plates that are
 * shown, not just the ones named. The tall h1600dp screen puts more of the list on screen at once.
 */
package com.qualevio.armada

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.util.TimeZone
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import stubs.backend.FleetBackend
import stubs.backend.i
import stubs.backend.s
import stubs.backend.stamp

@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class HistoryJobsTest {
    @get:Rule(order = 0) val backend = backendRule
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()
    private val zone = TimeZone.getDefault()

    private fun trip(id: Int) = FleetBackend.db.trips.first { it.i("request_id") == id }
    private fun shown(text: String) = app.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Each of the three plates must be shown exactly when it is listed. For example, see("B 9123
     * KXA") also waits until the other two are absent.
     */
    private fun see(vararg plates: String) = app.waitUntil(10_000) {
        listOf("B 9456 KXB", "B 9123 KXA", "B 9789 KXC").all { shown(it) == it in plates }
    }
    /**
     * Opens the [chip], waits for a clickable row with [option], and clicks it. When [count] is
     * given, the row must also carry that text, for example "Selesai" with "2".
     */
    private fun choose(chip: String, option: String, count: String? = null) {
        app.onNodeWithText(chip).performClick()
        app.waitUntil(5_000) { app.onAllNodes(hasText(option) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        val row = hasText(option) and hasClickAction()
        app.onNode(if (count == null) row else row and hasText(count)).performClick()
    }

    /** Finished trips of today, yesterday and an older day (1006, 1005, 1004), then History as [user]. */
    private fun openHistory(user: String, password: String) {
        val now = System.currentTimeMillis()
        trip(1006).addProperty("request_date", stamp(now))
        // 86 400 000 ms is 24 hours before now, which falls under "Kemarin".
        trip(1005).addProperty("request_date", stamp(now - 86_400_000L))
        // A fixed date outside the last seven days, shown with its own header, "5 Mar 2025".
        trip(1004).addProperty("request_date", "2025-03-05 10:00:00")
        app.logIn(user, password)
        app.waitForText("History")
        app.onNodeWithText("History").performClick()
    }

    @Before fun wib() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"))
    /**
     * Restoring the zone keeps later tests from running in Jakarta time.
     */
    @After fun restore() = TimeZone.setDefault(zone)

    @Test
    fun historyGroupsFinishedTripsByWibDayAndRefreshesOnPull() {
        openHistory("manager", "manager123")
        app.waitForText("Hari ini")
        app.onNodeWithText("Kemarin").assertExists()
        app.onNodeWithText("5 Mar 2025").assertExists()
        see("B 9456 KXB", "B 9123 KXA", "B 9789 KXC")

        // Trip 1007 joins the finished trips on the server, and its group, "20 Jan 2025", only
        // appears after the pull below.
        trip(1007).addProperty("status", "cancelled")
        trip(1007).addProperty("request_date", "2025-01-20 08:00:00")
        // The node with a scroll-to-index action is the lazy history list; swiping down on it
        // pulls a reload.
        app.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown() }
        app.waitForText("20 Jan 2025")
    }

    @Test
    fun driverHistoryHoldsOnlyHisOwnTripsAndDriverStatuses() {
        openHistory("driver1", "driver123")
        app.waitForText("Kemarin")
        see("B 9123 KXA")
        // In the driver's status menu, "Semua status" counts 1, his own trip, and "Ditolak" is not
        // offered.
        choose("Status", "Semua status", "1")
        app.onNodeWithText("Ditolak").assertDoesNotExist()
    }

    @Test
    fun searchFindsByPlateApprovalAndSeNumber() {
        openHistory("manager", "manager123")
        app.waitForText("Hari ini")
        app.onNodeWithContentDescription("Cari").performClick()
        val field = app.onNode(hasSetTextAction())
        field.performTextInput("9789")
        see("B 9789 KXC")
        // The approval number from the server record finds its trip.
        field.performTextReplacement(trip(1005).s("approval_no")!!)
        see("B 9123 KXA")
        // The SE number is typed in lower case and still finds its trip.
        field.performTextReplacement(trip(1004).s("se_no")!!.lowercase())
        see("B 9456 KXB")
    }

    @Test
    fun filtersByStatusDateOriginAndDestinationWithCountsThenReset() {
        openHistory("manager", "manager123")
        app.waitForText("Hari ini")
        choose("Status", "Selesai", "2")
        // Two of the three trips are "Selesai", so the summary reads 2 of 3.
        app.waitForText("Menampilkan 2 dari 3 data")
        choose("Asal", "Gudang Marunda", "1")
        app.waitForText("Menampilkan 1 dari 3 data")
        see("B 9456 KXB")
        app.onNodeWithText("Reset filter").performClick()
        see("B 9456 KXB", "B 9123 KXA", "B 9789 KXC")
        // After a reset all three trips are listed and the summary line disappears.
        app.onNodeWithText("Menampilkan", substring = true).assertDoesNotExist()

        choose("Tujuan", "Outlet Tangerang", "1")
        see("B 9789 KXC")
        app.onNodeWithText("Reset filter").performClick()
        choose("Tanggal", "7 hari terakhir")
        // The last seven days hold today's and yesterday's trips but not 5 Mar 2025, which gives 2
        // of 3.
        app.waitForText("Menampilkan 2 dari 3 data")
        choose("7 hari terakhir", "Pilih tanggal sendiri")
        app.waitForText("Pilih Rentang Tanggal")
        // Picking the date picker's "Today" entry and applying it leaves only today's trip, 1 of
        // 3.
        app.onNode(hasText("Today", substring = true) and hasClickAction()).performClick()
        app.onNodeWithText("Terapkan").performClick()
        app.waitForText("Menampilkan 1 dari 3 data")
        see("B 9789 KXC")
    }
}
