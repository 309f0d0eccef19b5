/*
 * Runs the Retrofit trip lifecycle repository against a MockWebServer whose dispatcher routes by
 * path. The version path answers with whatever version currently holds, the trip list always
 * reports request 5 at revision 4, and start-trip answers from a queue or else with a success at
 * revision 5. Every request's path and body goes into sent, so the tests can count list reads and
 * compare start bodies. One test gates writes on trip_workflow_ready; the other checks which start
 * attempts reuse a command.
 */
package com.qualevio.armada.data.trip

import com.qualevio.armada.data.model.TripCommand
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.data.remote.TripLifecycleApi
import com.qualevio.armada.di.NetworkModule
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitTripLifecycleRepositoryTest {
    private val server = MockWebServer()
    /**
     * The dispatcher reads this var on each request, so reassigning it changes the next version
     * answer.
     */
    private var version = json("""{"success":true,"data":{"trip_workflow_ready":true}}""")
    /**
     * Queued start answers are used first-in, first-out; once the queue is empty the default
     * success is returned.
     */
    private val startAnswers = ArrayDeque<MockResponse>()
    private val sent = mutableListOf<Pair<String, String>>()

    private fun json(body: String) = MockResponse().setBody(body)

    private fun repository(): RetrofitTripLifecycleRepository {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The body is read and recorded before routing, so refused and failed calls also
                // appear in sent.
                sent += request.requestUrl!!.encodedPath to request.body.readUtf8()
                return when (request.requestUrl!!.encodedPath) {
                    "/api/app/version.php" -> version
                    "/api/trips/index.php" -> json("""{"success":true,"data":[{"request_id":5,"status":"approved","revision":4}]}""")
                    "/api/driver/start-trip.php" -> startAnswers.removeFirstOrNull()
                        ?: json("""{"success":true,"data":{"revision":5,"request_id":5,"trip_status":"ongoing"}}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        val gson = NetworkModule.provideGson()
        val retrofit = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(GsonConverterFactory.create(gson)).build()
        // The same Gson instance serves the converter and the repository, so parsing matches on
        // both sides.
        return RetrofitTripLifecycleRepository(retrofit.create(TripLifecycleApi::class.java), retrofit.create(ArmadaApiService::class.java), gson)
    }

    private fun startBodies() = sent.filter { it.first == "/api/driver/start-trip.php" }.map { it.second }

    @After
    fun stop() = server.shutdown()

    @Test
    fun writesAreRefusedUntilTheWorkflowIsReady() = runBlocking {
        val repository = repository()
        val command = TripCommand(5, expectedRevision = 4, actionId = "a1")
        version = json("""{"success":true,"data":{"trip_workflow_ready":false}}""")
        // A false flag yields the fixed refusal message from the repository.
        assertEquals(RetrofitTripLifecycleRepository.WORKFLOW_NOT_READY_MESSAGE, repository.start(command).message)
        version = MockResponse().setResponseCode(500)
        assertEquals(false, repository.start(command).success)
        // Neither the false flag nor the 500 answer let a start request through.
        assertTrue(startBodies().isEmpty())
        // The string "1" is accepted as ready, and only then does one start request go out.
        version = json("""{"success":true,"data":{"trip_workflow_ready":"1"}}""")
        assertEquals("ongoing", repository.start(command).data?.tripStatus)
        assertEquals(1, startBodies().size)
    }

    @Test
    fun startResendsTheSameCommandUntilTheServerAnswers() = runBlocking {
        val coordinator = TripStartCoordinator(repository())
        startAnswers += MockResponse().setResponseCode(503)
        // The 503 surfaces as an HttpException thrown from start.
        assertTrue(runCatching { coordinator.start(5) }.exceptionOrNull() is HttpException)
        assertEquals(5L, coordinator.start(5).data?.revision)
        startAnswers += MockResponse().setResponseCode(409)
        assertTrue(runCatching { coordinator.start(5) }.exceptionOrNull() is HttpException)
        coordinator.start(5)
        // Four start bodies in call order: after the 503, the retry, the 409, and the fresh
        // attempt.
        val (retried, answered, refused, fresh) = startBodies()
        // Revision 4 comes from the trip list answer.
        assertTrue(retried.contains("\"expected_revision\":4"))
        // The retry after 503 repeats the command; an answer or a 409 ends it, so a new one follows.
        assertEquals(retried, answered)
        assertNotEquals(answered, refused)
        assertNotEquals(refused, fresh)
        // Four starts but only three list reads: the resend after the 503 reuses the held command
        // without reading the revision again.
        assertEquals(3, sent.count { it.first == "/api/trips/index.php" })
    }
}
