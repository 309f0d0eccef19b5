/*
 * Tests how `InspectionSubmission` turns each repository outcome of a pickup or drop confirmation
 * into a `SubmissionResult`. The fake repository either returns or throws whatever the given
 * lambda does. A successful body becomes `Success`, and an unsuccessful body becomes
 * `LostAssignment` with its message. HTTP 409 maps to `StaleConflict`, 403 to `LostAssignment`,
 * and 422 with the workflow code to `Unready`. A 500 or an `IOException` becomes `RetryableError`,
 * carrying the command's action id.
 */
package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.AdminDocuments
import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.CargoInput
import com.qualevio.armada.data.model.CreateTripRequest
import com.qualevio.armada.data.model.TripCommand
import com.qualevio.armada.data.model.TripCommandData
import com.qualevio.armada.data.model.TripEditRequest
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.trip.TripLifecycleRepository
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class InspectionSubmissionTest {
    /**
     * Only `pickup` and `drop` answer. They both use the same lambda, so one fake can drive either
     * submission path.
     */
    private class Repo(val answer: () -> ApiResponse<TripCommandData>) : TripLifecycleRepository {
        override suspend fun pickup(command: TripCommand, items: List<CargoInput>, photos: List<File>) = answer()
        override suspend fun drop(command: TripCommand, photos: List<File>, comment: String) = answer()
        override suspend fun list(scope: String?, requestId: Int?): ApiResponse<List<TripItem>> = TODO()
        override suspend fun documents(requestId: Int): ApiResponse<AdminDocuments> = TODO()
        override suspend fun create(request: CreateTripRequest): ApiResponse<TripItem> = TODO()
        override suspend fun start(command: TripCommand): ApiResponse<TripCommandData> = TODO()
        override suspend fun saveDocuments(command: TripCommand, numbers: List<String>, uploads: List<File>, removeIds: List<Long>): ApiResponse<TripCommandData> = TODO()
        override suspend fun edit(command: TripCommand, patch: TripEditRequest): ApiResponse<TripCommandData> = TODO()
        override suspend fun finalize(command: TripCommand): ApiResponse<TripCommandData> = TODO()
    }

    /**
     * "act-1" is the action id that `RetryableError` is expected to hand back.
     */
    private val command = TripCommand(requestId = 7, stopId = 5, expectedRevision = 2, actionId = "act-1")

    /**
     * Builds a Retrofit `HttpException` whose JSON body supplies the message and data that the
     * submission parses.
     */
    private fun http(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))

    /**
     * `runBlocking` runs the suspend submission to completion, with no items and no photos.
     */
    private fun outcome(answer: () -> ApiResponse<TripCommandData>) = runBlocking {
        InspectionSubmission(Repo(answer)).submitPickup(command, emptyList(), emptyList())
    }

    @Test
    fun outcomesOfAConfirmation() {
        val data = TripCommandData(revision = 3, tripStatus = "ongoing")
        assertEquals(SubmissionResult.Success(data), outcome { ApiResponse(true, "ok", data) })
        assertEquals(SubmissionResult.StaleConflict("Revisi berubah"), outcome { throw http(409, """{"message":"Revisi berubah"}""") })
        // An empty 403 body falls back to a generic message that includes the status code.
        assertEquals(SubmissionResult.LostAssignment("Gagal mengirim konfirmasi (403)"), outcome { throw http(403, "") })
        assertEquals(SubmissionResult.Unready("x"),
            outcome { throw http(422, """{"message":"x","data":{"code":"WORKFLOW_NOT_READY"}}""") })
        // A 500 is retryable and keeps the body's message.
        assertEquals(SubmissionResult.RetryableError("down", "act-1"), outcome { throw http(500, """{"message":"down"}""") })
        // A network failure is retryable and uses the exception's own message.
        assertEquals(SubmissionResult.RetryableError("timeout", "act-1"), outcome { throw IOException("timeout") })
        assertEquals(SubmissionResult.LostAssignment("Anda bukan supir trip ini"),
            outcome { ApiResponse(false, "Anda bukan supir trip ini") })
        val drop = runBlocking {
            InspectionSubmission(Repo { throw IOException() }).submitDrop(command, emptyList(), "")
        }
        // An `IOException` with no message on the drop path falls back to the drop-specific text.
        assertEquals(SubmissionResult.RetryableError("Gagal mengirim konfirmasi drop", "act-1"), drop)
    }
}
