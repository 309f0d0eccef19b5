/*
 * Tests which trip drives location tracking and how `DriverViewModel` loads tasks and retries a
 * task start. The DAO and the API are dynamic proxies that answer each call by method name. The
 * view model runs on the `runTest` scope, so `runCurrent` drives its pending work. When journeys
 * cannot be loaded, each of the driver's own trips is shown as a one-trip journey. A start keeps
 * its request, including its action id, until an answer or a client error arrives.
 */
package com.qualevio.armada.ui.screens.driver

import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.local.UserSessionEntity
import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.JourneyItem
import com.qualevio.armada.data.model.JourneyMember
import com.qualevio.armada.data.model.StartManifestRequest
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.remote.ArmadaApiService
import java.lang.reflect.Proxy
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

@OptIn(ExperimentalCoroutinesApi::class)
class DriverViewModelTest {
    /** A stand-in whose suspend methods answer at once with [answer]'s value for the method's name. */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            answer(method.name, args ?: emptyArray())
        } as T

    /**
     * Only `getSessionDirect` answers, with the session of driver 7. Every other DAO call gets
     * null.
     */
    private val driver7: UserSessionDao = fake { name, _ ->
        if (name == "getSessionDirect") UserSessionEntity(token = "t", userId = 7, username = "d", fullName = "D", role = "driver") else null
    }

    @Test
    fun trackingKeepsTheTrackedOngoingTripElsePrefersStandaloneTripsOverJourneyMembers() {
        fun trip(id: Int, status: String) = TripItem(requestId = id, status = status)
        fun journey(status: String, vararg members: Pair<Int, String>) =
            JourneyItem(status = status, members = members.map { (id, s) -> JourneyMember(requestId = id, status = s) })
        // Trip 2's status "Ongoing" is capitalised and still counts as ongoing.
        val trips = listOf(trip(1, "approved"), trip(2, "Ongoing"), trip(3, "ongoing"))
        val journeys = listOf(journey("ongoing", 4 to "ongoing", 1 to "ongoing"), journey("approved", 5 to "ongoing"))
        // A tracked trip that is still ongoing is kept. When the tracked trip is not ongoing,
        // ongoing standalone trip 2 wins over journey member 4.
        assertEquals(3, activeDriverTrackingTrip(trips, journeys, 3))
        // Member 1 is also a standalone trip, judged by that trip's status (approved).
        assertEquals(2, activeDriverTrackingTrip(trips, journeys, 1))
        // Only members of an ongoing journey count.
        assertEquals(4, activeDriverTrackingTrip(listOf(trip(1, "approved")), journeys, 5))
        // With no ongoing trip or journey, nothing is tracked.
        assertNull(activeDriverTrackingTrip(listOf(trip(1, "completed")), emptyList(), 1))
    }

    @Test
    fun withoutServerJourneysEachOwnTaskIsShownAsASingleTripJourney() = runTest {
        // Every call except `getTrips` fails, so journeys never load.
        val api: ArmadaApiService = fake { name, _ ->
            if (name != "getTrips") error("offline")
            ApiResponse(true, "", listOf(TripItem(requestId = 1, driverId = 7, customer = "PT A"), TripItem(requestId = 2, driverId = 8)))
        }
        // `runCurrent` completes the load started when the view model was built.
        val state = DriverViewModel(api, driver7, this).also { runCurrent() }.uiState.value
        // Trip 2 belongs to driver 8, so only trip 1 remains for session user 7.
        assertEquals(listOf(1), state.trips.map { it.requestId })
        assertFalse(state.hasLoadedJourneys)
        val journey = state.journeys.single()
        assertEquals("legacy_trip:1", journey.id)
        assertEquals(1, journey.singleTripRequestId)
        assertEquals("PT A", journey.customerName)
    }

    @Test
    fun aRetriedTaskStartKeepsItsActionIdUntilAnAnswerOrAClientError() = runTest {
        val sent = mutableListOf<StartManifestRequest>()
        // The first two attempts fail offline and the third gets a 409. Every later attempt
        // returns an unsuccessful body.
        val failures = mutableListOf<Exception>(
            IllegalStateException("offline"), IllegalStateException("offline"),
            HttpException(Response.error<Any>(409, "".toResponseBody())),
        )
        val api: ArmadaApiService = fake { name, args ->
            if (name != "startManifest") error("offline")
            sent += args[0] as StartManifestRequest
            failures.removeFirstOrNull()?.let { throw it }
            ApiResponse<Any>(false, "Tugas berubah")
        }
        val vm = DriverViewModel(api, driver7, this)
        // Five starts with revisions 3 to 7, each run to completion before the next.
        for (revision in 3L..7L) { vm.startManifest(7, revision); runCurrent() }
        // The two offline failures make the next starts resend the identical request, ignoring
        // revisions 4 and 5.
        assertEquals(List(3) { sent[0] }, sent.take(3))
        assertEquals(3L, sent[2].expectedRevision)
        // The 409 drops the pending request, so the next start is a new request at revision 6. Its
        // unsuccessful answer ends that request, so revision 7 is another new one.
        assertEquals(listOf(6L, 7L), sent.drop(3).map { it.expectedRevision })
        // Each of these new requests gets its own action id.
        assertNotEquals(sent[3].actionId, sent[4].actionId)
    }
}
