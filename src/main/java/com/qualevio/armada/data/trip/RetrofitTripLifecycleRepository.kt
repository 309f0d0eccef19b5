/*
 * Sends trip lifecycle requests to the server through the injected APIs. Reads go straight
 * through, while every write first calls checkWorkflowReady and returns a failure response,
 * without calling the trip endpoint, when the server doesn't confirm readiness. After that check,
 * each write encodes its arguments in its own way: edit builds one JSON body with a nested patch
 * object, and pickup, drop and saveDocuments build multipart requests from plain-text fields, JSON
 * arrays and JPEG file parts. The injected Gson serializes most JSON payloads.
 */
package com.qualevio.armada.data.trip

import com.qualevio.armada.data.model.AdminDocuments
import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.CargoInput
import com.qualevio.armada.data.model.CreateTripRequest
import com.qualevio.armada.data.model.TripCommand
import com.qualevio.armada.data.model.TripCommandData
import com.qualevio.armada.data.model.TripEditRequest
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.data.remote.TripLifecycleApi
import com.google.gson.Gson
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class RetrofitTripLifecycleRepository @Inject constructor(
    private val api: TripLifecycleApi,
    private val armadaApi: ArmadaApiService,
    private val gson: Gson = Gson(),
) : TripLifecycleRepository {

    // Returns null when the server reports the trip workflow as ready, otherwise a failure response.
    private suspend fun checkWorkflowReady(): ApiResponse<TripCommandData>? {
        // Any exception, including a network failure on the version call, counts as not ready, so
        // every write is blocked rather than sent when readiness can't be confirmed. Cancellation
        // is passed on.
        return try {
            val versionResponse = armadaApi.getAppVersion()
            // Readiness needs both a successful response and a flag that is exactly true, so null
            // data or a null tripWorkflowReady counts as not ready.
            val workflowReady = versionResponse.success && (versionResponse.data?.tripWorkflowReady == true)
            if (workflowReady) null else ApiResponse(false, WORKFLOW_NOT_READY_MESSAGE, null)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Exception) {
            ApiResponse(false, WORKFLOW_NOT_READY_MESSAGE, null)
        }
    }

    /**
     * Reads are not gated by the readiness check, so listing still works while writes are blocked.
     */
    override suspend fun list(scope: String?, requestId: Int?): ApiResponse<List<TripItem>> =
        api.listTrips(scope, requestId)

    override suspend fun create(request: CreateTripRequest): ApiResponse<TripItem> {
        // The readiness failure is typed for TripCommandData, so only its message is copied into a
        // new response of this method's type, with null data.
        checkWorkflowReady()?.let { return ApiResponse(false, it.message, null) }
        return api.createTrip(request)
    }

    override suspend fun start(command: TripCommand): ApiResponse<TripCommandData> {
        checkWorkflowReady()?.let { return it }
        return api.startTrip(command)
    }

    override suspend fun edit(command: TripCommand, patch: TripEditRequest): ApiResponse<TripCommandData> {
        checkWorkflowReady()?.let { return it }
        // These go at the top level of the edit body. The reason appears both here and inside the
        // patch.
        val commandFields = mapOf(
            "request_id" to command.requestId,
            "expected_revision" to command.expectedRevision,
            "action_id" to command.actionId,
            "reason" to patch.reason,
        )
        // Only customer_id, cp, phone, planned_start and planned_end are left out when null. Every
        // other key is always added to the map, even when its value is null.
        val editPatch = buildMap<String, Any?> {
            patch.customerId?.let { put("customer_id", it) }
            patch.cp?.let { put("cp", it) }
            patch.phone?.let { put("phone", it) }
            put("driver_id", patch.driverId)
            put("armada_id", patch.armadaId)
            put("trip_date", patch.tripDate)
            patch.plannedStart?.let { put("planned_start", it) }
            patch.plannedEnd?.let { put("planned_end", it) }
            put("stops", patch.stops)
            put("estimated_items", patch.estimatedItems)
            put("actual_corrections", patch.actualCorrections)
            put("se_no", patch.seNo)
            put("approval_no", patch.approvalNo)
            put("remarks", patch.remarks)
            put("reason", patch.reason)
        }
        // Merging the maps nests the patch under the "patch" key, giving a body like
        // {"request_id":…, "expected_revision":…, "action_id":…, "reason":…, "patch":{…}}.
        val body = (commandFields + mapOf("patch" to editPatch))
            .let { gson.toJson(it).toRequestBody("application/json; charset=utf-8".toMediaType()) }
        return api.editTrip(body)
    }

    override suspend fun pickup(
        command: TripCommand,
        items: List<CargoInput>,
        photos: List<File>,
    ): ApiResponse<TripCommandData> {
        checkWorkflowReady()?.let { return it }
        val text = "text/plain".toMediaType()
        // Each file becomes one part under "cargo_photos[]", named after the file and typed
        // image/jpeg whatever its contents are. An empty list sends no photo parts.
        val photoParts = photos.map { file ->
            MultipartBody.Part.createFormData(
                "cargo_photos[]",
                file.name,
                file.asRequestBody("image/jpeg".toMediaTypeOrNull()),
            )
        }
        // Numbers are sent as text/plain strings. The stop id part is null, and so not sent, when
        // the command has no stop, and the cargo items go as one JSON array part.
        return api.confirmPickup(
            requestId = command.requestId.toString().toRequestBody(text),
            stopId = command.stopId?.toString()?.toRequestBody(text),
            expectedRevision = command.expectedRevision.toString().toRequestBody(text),
            actionId = command.actionId.toRequestBody(text),
            cargoItems = gson.toJson(items).toRequestBody("application/json; charset=utf-8".toMediaType()),
            photos = photoParts,
        )
    }

    override suspend fun drop(
        command: TripCommand,
        photos: List<File>,
        comment: String,
    ): ApiResponse<TripCommandData> {
        checkWorkflowReady()?.let { return it }
        val text = "text/plain".toMediaType()
        // Drop photos use the field name "truck_cargo_photos[]" rather than the pickup name.
        val photoParts = photos.map { file ->
            MultipartBody.Part.createFormData(
                "truck_cargo_photos[]",
                file.name,
                file.asRequestBody("image/jpeg".toMediaTypeOrNull()),
            )
        }
        return api.confirmDrop(
            requestId = command.requestId.toString().toRequestBody(text),
            stopId = command.stopId?.toString()?.toRequestBody(text),
            expectedRevision = command.expectedRevision.toString().toRequestBody(text),
            actionId = command.actionId.toRequestBody(text),
            comment = comment.takeIf { it.isNotBlank() }?.toRequestBody(text),
            photos = photoParts,
            dropItems = command.dropItems?.let {
                Gson().toJson(it).toRequestBody(text)
            },
        )
    }

    /**
     * Like list, this read skips the readiness check.
     */
    override suspend fun documents(requestId: Int): ApiResponse<AdminDocuments> =
        api.getAdminDocuments(requestId)

    override suspend fun saveDocuments(
        command: TripCommand,
        numbers: List<String>,
        uploads: List<File>,
        removeIds: List<Long>,
    ): ApiResponse<TripCommandData> {
        checkWorkflowReady()?.let { return it }
        val text = "text/plain".toMediaType()
        val json = "application/json; charset=utf-8".toMediaType()
        // Uploaded document images are sent under "images[]", typed image/jpeg.
        val imageParts = uploads.map { file ->
            MultipartBody.Part.createFormData(
                "images[]",
                file.name,
                file.asRequestBody("image/jpeg".toMediaTypeOrNull()),
            )
        }
        // Numbers and removal ids are always sent as JSON arrays. An empty list is sent as "[]",
        // not left out.
        return api.saveAdminDocuments(
            requestId = command.requestId.toString().toRequestBody(text),
            expectedRevision = command.expectedRevision.toString().toRequestBody(text),
            actionId = command.actionId.toRequestBody(text),
            sjNumbers = gson.toJson(numbers).toRequestBody(json),
            removeImageIds = gson.toJson(removeIds).toRequestBody(json),
            images = imageParts,
        )
    }

    override suspend fun finalize(command: TripCommand): ApiResponse<TripCommandData> {
        checkWorkflowReady()?.let { return it }
        // The command object is passed to the API as is, with no extra encoding here.
        return api.completeAdministration(command)
    }

    companion object {
        /**
         * This message is returned by every write blocked by the readiness check, whether the
         * version call said not ready or threw.
         */
        const val WORKFLOW_NOT_READY_MESSAGE = "WORKFLOW_NOT_READY: Sistem sedang diperbarui. Coba lagi sebentar."
    }
}
