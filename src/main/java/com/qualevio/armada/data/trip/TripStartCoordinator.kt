/*
 * Starts a trip for a request, with a mutex making concurrent calls share one pending command.
 * start looks the trip up through the repository and answers at once when the trip is already
 * ongoing or not approved. Trips linked to a manifest go to startRit, which starts the manifest
 * through the API service instead. Pending commands are kept per request id and per manifest id,
 * so a retry after a thrown error resends the same action id and revision. They are cleared when a
 * call returns or on a client error that a retry will not fix.
 */
package com.qualevio.armada.data.trip

import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.StartManifestRequest
import com.qualevio.armada.data.model.TripCommand
import com.qualevio.armada.data.model.TripCommandData
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.remote.ArmadaApiService
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException
import java.util.UUID

class TripStartCoordinator(private val repository: TripLifecycleRepository, private val api: ArmadaApiService? = null) {
    private val lock = Mutex()
    /**
     * Keyed by request id. An entry survives a thrown error, so the next call reuses its actionId
     * instead of making a new one.
     */
    private val pending = mutableMapOf<Int, TripCommand>()
    private val pendingRits = mutableMapOf<Long, StartManifestRequest>()
    /**
     * The whole body runs under the lock, startRit included, so both maps are only changed by one
     * caller at a time.
     */
    suspend fun start(requestId: Int): ApiResponse<TripCommandData> = lock.withLock {
        val command = pending[requestId] ?: run {
            val page = repository.list(null, requestId)
            // singleOrNull gives null when no listed trip matches the request id or when several
            // do, and both cases are reported as unavailable.
            val trip = page.data?.singleOrNull { it.requestId == requestId }
            if (!page.success || trip == null) return ApiResponse(false, page.message.ifBlank { "Trip tidak tersedia." })
            if (trip.status == "ongoing") {
                // Once the trip is ongoing, any stored manifest start request is stale.
                trip.manifestId?.let(pendingRits::remove)
                return ApiResponse(true, "Perjalanan sedang berjalan.", TripCommandData(trip.revision, false, requestId, tripStatus = "ongoing", startedAt = trip.startedAt, tripTimeStart = trip.tripTimeStart))
            }
            if (trip.status != "approved") return ApiResponse(false, "Trip belum dapat dimulai.")
            if (trip.manifestId != null) return startRit(trip)
            TripCommand(requestId, expectedRevision = trip.revision, actionId = UUID.randomUUID().toString()).also { pending[requestId] = it }
        }
        try {
            repository.start(command).also { pending.remove(requestId) }
        } catch (exception: HttpException) {
            // Client errors other than timeout/rate limit won't succeed on retry, so the command is dropped.
            if (exception.code() in 400..499 && exception.code() !in listOf(408, 429)) pending.remove(requestId)
            throw exception
        }
    }

    private suspend fun startRit(trip: TripItem): ApiResponse<TripCommandData> {
        val service = api ?: return ApiResponse(false, "Fitur tugas belum tersedia. Muat ulang.")
        val manifestId = trip.manifestId ?: return ApiResponse(false, "Tugas tidak tersedia.")
        val response = service.getManifestDetail(manifestId)
        val manifest = response.data
        if (!response.success || manifest == null) return ApiResponse(false, response.message.ifBlank { "Tugas tidak tersedia. Muat ulang." })
        // If either count is above one, the user is sent to the manifest screen and any stored
        // request is discarded.
        if (manifest.tripCount > 1 || manifest.trips.size > 1) {
            pendingRits.remove(manifestId)
            return ApiResponse(false, "Trip ini bagian dari tugas berisi beberapa trip. Buka Tugas untuk memulai seluruh trip.")
        }
        val request = pendingRits[manifestId] ?: run {
            // When readiness is present, its canStart and conflictMessage override the manifest's
            // top-level values.
            if (!(manifest.readiness?.canStart ?: manifest.canStart)) return ApiResponse(false, manifest.readiness?.conflictMessage ?: manifest.conflictMessage ?: "Tugas belum siap dimulai.")
            // Rejects only when both counts differ from one; tripCount 0 with one listed trip
            // still goes ahead.
            if (manifest.tripCount != 1 && manifest.trips.size != 1) return ApiResponse(false, "Jumlah trip dalam tugas belum tersedia. Buka Tugas untuk memeriksa penugasan.")
            StartManifestRequest(manifestId, UUID.randomUUID().toString(), manifest.revision).also { pendingRits[manifestId] = it }
        }
        val update = try {
            service.startManifest(request)
        } catch (exception: HttpException) {
            // This follows the same rule as start: 408 and 429 keep the request for a retry, and
            // any other 4xx status drops it.
            if (exception.code() in 400..499 && exception.code() !in listOf(408, 429)) pendingRits.remove(manifestId)
            throw exception
        }
        // Reached whenever startManifest returns, so both successful and unsuccessful responses
        // clear the stored request.
        pendingRits.remove(manifestId)
        // The returned revision is one above the listed trip's revision; for example, 7 becomes 8.
        return ApiResponse(update.success, update.message, if (update.success) TripCommandData(trip.revision + 1L, false, trip.requestId, tripStatus = "ongoing", startedAt = update.data?.startedAt) else null)
    }
}
