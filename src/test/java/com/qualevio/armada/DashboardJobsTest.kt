/*
 * Runs the admin, PIC and manager dashboards and the fleet map end to end under Robolectric. Each
 * test logs in through MainActivity, works the screen through Compose test nodes, and checks what
 * the UI shows as well as what FleetBackend.db holds afterwards. Tests change server data directly
 * through FleetBackend.db, then pull to refresh or wait for the screen to follow. The backend rule
 * has the lower order, so it wraps the compose rule: its setup runs before the activity launches
 * and its teardown runs after the activity closes. Truck markers live on an osmdroid MapView
 * rather than in the semantics tree, so the map tests reach them through the window's view
 * hierarchy.
 */
package com.qualevio.armada

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import stubs.backend.FleetBackend
import stubs.backend.l
import stubs.backend.s

@LazyApplication(LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
// A phone-sized screen: on the 320 px default the map's fit padding leaves no room and osmdroid spins.
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class DashboardJobsTest {
    @get:Rule(order = 0) val backend = backendRule
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    /**
     * Reads the server-side record of trip [id], so assertions check what the app sent rather than
     * what it shows.
     */
    private fun trip(id: Int) = FleetBackend.db.trip(id)
    /**
     * Waits up to 15 s for no node to carry exactly [text]. fetchSemanticsNodes returns an empty
     * list instead of failing, which lets this wait for a removal that happens asynchronously.
     */
    private fun gone(text: String) = app.waitUntil(15_000) { app.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    /**
     * The node must be in the tree before scrolling. The first scrollable node is taken as the
     * screen's list, and performScrollToNode scrolls it until a child matching [text] is on
     * screen.
     */
    private fun scrollTo(text: String) {
        app.waitForText(text)
        app.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))
    }

    /** Taps the truck marker titled [label] on the osmdroid map, through the listener the map gives it. */
    private fun tapTruck(label: String): Marker {
        // Lets the map and its overlays be laid out before the view tree is searched for them.
        app.waitForIdle()
        // A depth-first search of the view tree that returns the first MapView found, or null if
        // there is none. The map is a hosted Android view that no semantics node reaches.
        fun find(v: View): MapView? = v as? MapView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val map = find(app.activity.window.decorView)!!
        // first throws if no marker has that title, so a missing truck fails the test at this
        // line.
        val marker = map.overlays.filterIsInstance<Marker>().first { it.title == label }
        // The marker keeps its click listener in the private field mOnMarkerClickListener. Calling
        // that listener directly takes the same path a tap would, without working out screen
        // coordinates.
        val listener = Marker::class.java.getDeclaredField("mOnMarkerClickListener").apply { isAccessible = true }
        app.runOnUiThread { (listener.get(marker) as Marker.OnMarkerClickListener).onMarkerClick(marker, map) }
        // The marker is returned so that callers can check how it is drawn, for example its alpha.
        return marker
    }

    @Test
    fun adminOverviewListsActiveTripsFiltersRefreshesAndOpensATrip() {
        // The "Berjalan" filter keeps only running trips. At first B 9456 KXB is listed and B 9123
        // KXA is not; after trip 1002 starts on the server and the list is pulled, both are
        // listed.
        app.logIn("admin", "admin123")
        app.waitForText("Armada tersedia")
        scrollTo("PT Mitra Pangan Sejahtera")
        app.onNodeWithText("Berjalan").performClick()
        scrollTo("B 9456 KXB")
        gone("B 9123 KXA")
        // Trip 1002 starts on the server; a pull brings it under "Berjalan".
        synchronized(FleetBackend) { FleetBackend.db.startTrip(trip(1002)) }
        // A downward swipe on the first scrollable node is the pull that reloads the list.
        app.onAllNodes(hasScrollAction()).onFirst().performTouchInput { swipeDown() }
        scrollTo("B 9123 KXA")
        app.onNodeWithText("B 9456 KXB").performClick()
        // Opening a running trip shows its detail, identified by its request number. The 30 s
        // timeout leaves room for the detail to load.
        app.waitForText("#REQ-1003", 30_000)
    }

    @Test
    fun picApprovesOneTripDeclinesAnotherWithAReasonAndOpensARunningTrip() {
        // Trip 1002 is made to wait for approval alongside 1001, so the PIC sees two cards with a
        // "Setuju" and a "Tolak" button each.
        trip(1002).addProperty("status", "waiting")
        app.logIn("pic", "pic123")
        app.waitForText("Menunggu persetujuan")
        scrollTo("Setuju")
        app.onAllNodesWithText("Setuju").onFirst().performClick()
        // The approved card leaves the list (while it is sent, its button reads "...").
        app.waitUntil(15_000) { listOf("Setuju", "Tolak").all { app.onAllNodesWithText(it).fetchSemanticsNodes().size == 1 } }
        // The card approved first is not fixed in advance, so the approved trip is found on the
        // server. single fails if both trips or neither trip reads "approved".
        val approved = listOf(1001, 1002).single { trip(it).s("status") == "approved" }
        // The two ids add up to 2003, so subtracting gives the other one: 2003 − 1001 = 1002, and
        // 2003 − 1002 = 1001.
        val other = 2003 - approved
        app.onNodeWithText("Tolak").performClick()
        // "Tolak" opens a dialog with a reason field. Its confirm button carries the same text,
        // and the last node with that text is taken as the dialog's button.
        app.onNodeWithText("Alasan penolakan (opsional)").performTextInput("Armada penuh")
        app.onAllNodesWithText("Tolak").onLast().performClick()
        app.waitForText("Tidak ada permohonan yang menunggu persetujuan")
        assertEquals("declined", trip(other).s("status"))
        // The typed reason is stored on the trip as customer_comment.
        assertEquals("Armada penuh", trip(other).s("customer_comment"))
        // The waiting tile follows the decisions without a pull.
        app.waitUntil(15_000) { app.onAllNodes(hasText("0") and hasAnySibling(hasText("Menunggu persetujuan"))).fetchSemanticsNodes().isNotEmpty() }
        scrollTo("B 9456 KXB")
        app.onNodeWithText("B 9456 KXB").performClick()
        app.waitForText("#REQ-1003", 30_000)
    }

    @Test
    fun managerSeesRunningTripsCollapsesThemAndSwitchesTheRecap() {
        app.logIn("manager", "manager123")
        // The section header counts the running trips, here 1.
        app.waitForText("Sedang jalan (1)")
        app.waitForText("B 9456 KXB · Agus Pratama")
        app.onNodeWithText("#1").assertExists()
        app.onNodeWithText("1j 00m").assertExists()
        scrollTo("8 trip · 2 selesai")
        // "Hari ini" appears more than once. The last node is taken as the recap's period switch,
        // and after it the recap line "8 trip · 2 selesai" is gone.
        app.onAllNodesWithText("Hari ini").onLast().performClick()
        gone("8 trip · 2 selesai")
        scrollTo("Sedang jalan (1)")
        app.onNodeWithText("Sedang jalan (1)").performClick()
        gone("B 9456 KXB · Agus Pratama")
        // Collapsing the running section is saved to the "manager_dashboard" preferences. The
        // default of true means a key that was never written fails the assertion.
        val prefs = app.activity.getSharedPreferences("manager_dashboard", Context.MODE_PRIVATE)
        assertFalse(prefs.getBoolean("running_expanded", true))
        // Tapping the header again expands the section before the test moves on to the map.
        app.onNodeWithText("Sedang jalan (1)").performClick()
        scrollTo("Peta Armada")
        app.onNodeWithText("Peta Armada").performClick()
        // At this point no truck has sent a position, so the map shows its empty message.
        app.waitForText("Belum ada armada yang mengirim posisi")
    }

    @Test
    fun fleetMapShowsLiveTrucksDimsStaleOnesAndOpensTheSelectedTruck() {
        // Driver2's phone sends a position for the ongoing trip 1003.
        val node = FirebaseDatabase.getInstance().getReference("active_trips/1003")
        // Writes a position into trip 1003's live node in Firebase, tagged with
        // current_assignment_id read from the trip's server record. [at] becomes updated_at.
        val sample = { at: Any -> node.updateChildren(mapOf("latitude" to -6.2, "longitude" to 106.8, "updated_at" to at,
            "sample_assignment_id" to trip(1003).l("current_assignment_id"))) }
        // ServerValue.TIMESTAMP has the database fill in its own time, so this sample is fresh.
        sample(ServerValue.TIMESTAMP)
        app.logIn("pic", "pic123")
        scrollTo("Peta Armada")
        app.onNodeWithText("Peta Armada").performClick()
        app.waitUntil(15_000) { app.onAllNodesWithText("1 armada").fetchSemanticsNodes().isNotEmpty() }
        app.onNodeWithContentDescription("Tampilkan semua armada").performClick()
        tapTruck("B 9456 KXB")
        app.waitForText("Agus Pratama")
        app.onNodeWithText("Detail Trip").performClick()
        app.waitForText("#REQ-1003", 30_000)
        app.onNodeWithContentDescription("Kembali").performClick()
        // This sample is 600 000 ms, or 10 minutes, old. The header then counts the truck as "1
        // terputus", and its marker is drawn at alpha 0.45.
        sample(System.currentTimeMillis() - 600_000)
        app.waitForText("1 armada · 1 terputus")
        assertEquals(0.45f, tapTruck("B 9456 KXB").alpha)
        app.onNodeWithText("Fokus").performClick()
        app.waitForText("Live Tracking")
    }
}
