/*
 * Covers driver flows: the trip queue, starting a task or a trip behind a GPS check, and the
 * LocationTrackingService that carries fixes to the trip's Firebase node. When the app starts the
 * service, Robolectric only records the start. runTracking takes the recorded intent, checks its
 * trip id, builds the service from it, and hands back a controller that each test destroys. gps()
 * switches location on or off through the shadow LocationManager. until() idles Compose before
 * each check, so the app's coroutines can move on between polls.
 */
package com.qualevio.armada

import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.qualevio.armada.service.tracking.LocationTrackingService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import stubs.backend.FleetBackend
import stubs.backend.i
import stubs.backend.s

@LazyApplication(LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
class DriverJobsTest {
    @get:Rule(order = 0) val backend = backendRule
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    private val context get() = ApplicationProvider.getApplicationContext<Application>()

    private fun gps(on: Boolean) {
        // Runs the main looper's queued work first, so the switch comes after anything the app has
        // already posted.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(on)
    }

    /** Waits while idling the main looper, where the app's coroutines resume. */
    private fun until(timeoutMs: Long = 30_000, condition: () -> Boolean) = app.waitUntil(timeoutMs) { app.waitForIdle(); condition() }

    /**
     * Looks the trip up by request_id in the server's trip list. first throws if no trip has that
     * id.
     */
    private fun trip(id: Int) = FleetBackend.db.trips.first { it.i("request_id") == id }

    /** Runs the tracking service the app asked to start (Robolectric records the start only). */
    private fun runTracking(tripId: Int): ServiceController<LocationTrackingService> {
        // peek leaves the recorded start in place; the next line consumes it, so a later call only
        // sees starts made after this one.
        until { shadowOf(context).peekNextStartedService() != null }
        val intent = shadowOf(context).nextStartedService
        // getIntExtra falls back to 0, so a start without the trip id extra fails here.
        assertEquals(tripId, intent.getIntExtra(LocationTrackingService.EXTRA_TRIP_ID, 0))
        // Creates the service and delivers the start command with flags 0 and start id 1, the way
        // the system would after a real start.
        return Robolectric.buildService(LocationTrackingService::class.java, intent).create().startCommand(0, 1)
    }

    private fun openTrip1002AsDriver1() {
        app.logIn("driver1", "driver123")
        app.waitForText("Antrian perjalanan")
        app.onNodeWithText("B 9123 KXA", substring = true).performClick()
        app.waitForText("#REQ-1002")
        // Scrolls the first scrollable node until "Mulai Trip" is on screen, so the following
        // click reaches it.
        app.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("Mulai Trip"))
    }

    @Test
    fun overviewListsTheQueueAndATaskCardOpensTheTask() {
        app.logIn("driver3", "driver123")
        app.waitForText("Antrian perjalanan (1)")
        // Approving trip 1006 on the server changes nothing on screen until the swipe below pulls
        // the queue, which then counts 2.
        trip(1006).addProperty("status", "approved")
        app.onAllNodes(hasScrollAction())[0].performTouchInput { swipeDown() }
        app.waitForText("Antrian perjalanan (2)")
        app.onNodeWithText("TGS-0001", substring = true).performClick()
        app.waitForText("Trip dalam tugas (2)")
        app.onNodeWithText("B 9789 KXC", substring = true).assertExists()
    }

    @Test
    fun taskStartsAllItsTripsBehindTheGateAndTracksTheFirst() {
        gps(true)
        app.logIn("driver3", "driver123")
        app.waitForText("TGS-0001")
        app.onNodeWithText("TGS-0001", substring = true).performClick()
        app.waitForText("Mulai Tugas")
        app.onNodeWithText("Mulai Tugas").performClick()
        // Starting the task marks the first manifest "ongoing" on the server, and tracking is
        // started for trip 1007.
        until { FleetBackend.db.manifests.first().s("status") == "ongoing" }
        runTracking(1007).destroy()
    }

    @Test
    fun gpsOffShowsTheGateDialogAndGpsOnStartsTheTrip() {
        openTrip1002AsDriver1()
        gps(false)
        app.onNodeWithText("Mulai Trip").performClick()
        app.waitForText("GPS Belum Aktif")
        // "Nanti" dismisses the GPS dialog without starting anything, so the trip is still
        // "approved" on the server.
        app.onNodeWithText("Nanti").performClick()
        assertEquals("approved", trip(1002).s("status"))
        gps(true)
        app.onNodeWithText("Mulai Trip").performClick()
        until { trip(1002).s("status") == "ongoing" }
        runTracking(1002).destroy()
    }

    @Test
    fun startedTripsFixesReachItsLiveNodeUntilTheTripEnds() {
        gps(true)
        openTrip1002AsDriver1()
        app.onNodeWithText("Mulai Trip").performClick()
        val service = runTracking(1002)
        assertEquals(1002, LocationTrackingService.activeTripId.value)
        var node: Map<*, *>? = null
        // The listener keeps the node's latest value as a map, or null when the node is empty or
        // not a map.
        FirebaseDatabase.getInstance().getReference("active_trips/1002").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { node = snapshot.value as? Map<*, *> }
            override fun onCancelled(error: DatabaseError) = Unit
        })
        val manager = shadowOf(service.get().getSystemService(LocationManager::class.java))
        // Fixes are dropped until the assignment lease and the Firebase sign-in are read from the backend; each one
        // comes the service's 10 s interval after the last, or the location manager drops it.
        var at = 0L
        // Each round pushes a fix 10 000 ms of elapsed time after the previous one, giving 10 s,
        // 20 s, 30 s and so on, and it stops once the node reports latitude -6.2. The wait is 60 s
        // because fixes are dropped until the service has its lease and its sign-in.
        until(60_000) {
            at += 10_000
            manager.simulateLocation(Location(GPS_PROVIDER).apply {
                latitude = -6.2; longitude = 106.8; time = System.currentTimeMillis(); elapsedRealtimeNanos = at * 1_000_000
            })
            node?.get("latitude") == -6.2
        }
        FleetBackend.db.completeTrip(trip(1002))
        // The loss is confirmed by the reconciler's next read of the assignment.
        until(60_000) { shadowOf(service.get()).isStoppedBySelf }
        service.destroy()
        // Once the service has been destroyed, its shared isTracking flag reads false.
        assertEquals(false, LocationTrackingService.isTracking.value)
    }

    @Test
    fun ongoingTripWithoutTrackingIsResumedFromTheBanner() {
        gps(true)
        app.logIn("driver2", "driver123")
        // Driver2's trip 1003 is ongoing without tracking, so the banner shows until the started
        // service is running.
        app.waitForText("Menghubungkan lokasi perjalanan")
        val service = runTracking(1003)
        until { app.onAllNodes(hasText("Menghubungkan lokasi perjalanan")).fetchSemanticsNodes().isEmpty() }
        service.destroy()
    }
}
