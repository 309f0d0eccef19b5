/*
 * Builds a validated field map from a location sample and writes it to the trip's live location
 * document through the injected sink. publish first checks that the trip is ongoing and that the
 * caller's mayPublish holds, then builds the update and ensures Firebase sign-in. It re-checks
 * mayPublish before writing, and any failure other than cancellation becomes a logged false.
 */
package com.qualevio.armada.data.tracking

import android.util.Log
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Build the single-document update the phone uploads each tick. Pure (no Firebase)
 * so it is unit-testable.
 *
 * [assignmentId] is stamped as `sample_assignment_id`. Returns null when the id or
 * the position is unusable, so the heartbeat is skipped rather than publishing a
 * position attributed to no trip.
 */
fun buildLiveLocationUpdate(
    sample: LocationSample,
    assignmentId: Long,
): Map<String, Any>? {
    // The coordinate ranges match mapLiveLocation's, so the reader never rejects a published fix
    // on range.
    if (assignmentId <= 0L) return null
    if (!sample.latitude.isFinite() || sample.latitude !in -90.0..90.0) return null
    if (!sample.longitude.isFinite() || sample.longitude !in -180.0..180.0) return null

    return buildMap<String, Any> {
        put("latitude", sample.latitude)
        put("longitude", sample.longitude)
        // The reader compares this value to a doc's assignment_id when one is present.
        put("sample_assignment_id", assignmentId)
        // Optional motion data, omitted when the fix lacks it.
        sample.speedMps?.takeIf { it.isFinite() && it >= 0f }?.let { put("speed", it.toDouble()) }
        // Normalised to [0, 360).
        sample.bearingDegrees?.takeIf { it.isFinite() }?.let {
            // Example: a bearing of -30 gives (-30 + 360) % 360 = 330, and 720 gives 0.
            put("heading", (((it.toDouble() % 360.0) + 360.0) % 360.0))
        }
    }
}

/**
 * Publishes the phone's position for an ongoing trip to `active_trips/{requestId}`
 * through [LiveLocationSink]. A failed write is logged and reported as `false`;
 * cancellation propagates.
 */
@Singleton
class LiveLocationPublisher
    @Inject
    constructor(
        private val signIn: FirebaseSignIn,
        private val sink: LiveLocationSink,
    ) {
        /**
         * Publish now if the trip is ongoing; silent no-op otherwise. [mayPublish] is
         * checked before building the update and again after sign-in. Returns whether
         * a write happened.
         */
        suspend fun publish(
            assignment: TrackingAssignment,
            sample: LocationSample,
            mayPublish: () -> Boolean = { true },
        ): Boolean {
            if (!assignment.isOngoing || !mayPublish()) return false

            val built = buildLiveLocationUpdate(sample, assignment.assignmentId) ?: return false

            return try {
                // A false sign-in result skips the write without logging.
                if (!signIn.ensureSignedIn()) return false
                // Sign-in suspends, so the caller's condition may have changed in the meantime.
                // Checking it again avoids writing after it turned false.
                if (!mayPublish()) return false
                sink.update(assignment.requestId, built)
                true
            } catch (e: CancellationException) {
                // Rethrown before the general catch so that coroutine cancellation is not logged
                // and turned into false.
                throw e
            } catch (e: Exception) {
                log("Live location write failed for trip #${assignment.requestId}: ${e.message}")
                false
            }
        }

        private fun log(message: String) {
            // Best-effort: android.util.Log may be unavailable (unit tests).
            runCatching { Log.w(TAG, message) }
        }

        private companion object {
            const val TAG = "LiveLocation"
        }
    }
