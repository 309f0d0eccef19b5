/*
 * Turns a raw active_trips document map into a validated LiveLocation via mapLiveLocation, then
 * ages that fix with computeLiveState into a LiveTrackingState. Age is measured in server time:
 * the caller's offset is added to the device clock, and an updatedAtMs of 0 counts as no
 * timestamp.
 */
package com.qualevio.armada.data.tracking

/**
 * The freshest position uploaded for a tracked trip — what the customer watches.
 *
 * `null` fields are genuinely unknown: a missing fix is never mapped to
 * coordinates `0,0`.
 *
 * [updatedAtMs] is the epoch millis stamped at upload time (`updated_at`), used
 * for the staleness rule.
 */
data class LiveLocation(
    val latitude: Double,
    val longitude: Double,
    /** Ground speed in m/s at the last fix, or null when the fix had no speed. */
    val speedMps: Double? = null,
    /** Heading in degrees at the last fix, or null when unknown. */
    val headingDegrees: Double? = null,
    /** When the fix was captured (epoch ms). 0 = not yet known. */
    val updatedAtMs: Long = 0L,
    /** Plate number of the truck carrying it (`plat_no`). */
    val platNo: String = "",
)

/** Age past which a fix no longer counts as live. */
internal const val STALE_AFTER_MS: Long = 90_000L

/**
 * Derive the tracking state from the latest location, the device clock ([nowMs])
 * and the server-time offset ([serverOffsetMs]).
 *
 * The age is measured against `now + serverOffset` and never goes below zero; a
 * fix older than [staleAfterMs] is stale.
 */
fun computeLiveState(
    location: LiveLocation?,
    nowMs: Long,
    serverOffsetMs: Long,
    staleAfterMs: Long = STALE_AFTER_MS,
): LiveTrackingState {
    if (location == null) return LiveTrackingState.Waiting
    // No usable timestamp to age against → can't call it live.
    if (location.updatedAtMs <= 0L) return LiveTrackingState.Stale(location, null)
    // Clamped at zero so a device clock running behind the server cannot give a negative age.
    // Example: now 1_000_000, offset 500 and updated 910_000 give 90_500 ms.
    val ageMs = (nowMs + serverOffsetMs - location.updatedAtMs).coerceAtLeast(0L)
    val ageSeconds = (ageMs / 1_000L).toInt()
    // Strictly greater, so an age of exactly 90_000 ms is still Live. The 90_500 ms example is
    // Stale with ageSeconds 90, truncated by the integer division.
    return if (ageMs > staleAfterMs) {
        LiveTrackingState.Stale(location, ageSeconds)
    } else {
        LiveTrackingState.Live(location, ageSeconds)
    }
}

/**
 * Pure mapping from a raw `active_trips/{id}` document's field map (null when
 * the doc is absent) to a [LiveLocation].
 *
 * Returns null when there is no doc, or when the doc carries no finite, in-range
 * latitude/longitude pair.
 */
fun Map<*, *>?.mapLiveLocation(): LiveLocation? {
    // Fields of the wrong type become null through the as? casts and count as absent. An
    // assignment_id that is absent this way skips the id check.
    val fields = this ?: return null
    // When the doc names an assignment_id, it is only accepted if that id is
    // positive and matches sample_assignment_id.
    if ((fields["assignment_id"] as? Number)?.toLong()?.let { assignment ->
            assignment <= 0L ||
                (fields["sample_assignment_id"] as? Number)?.toLong() != assignment
        } == true) return null
    // A NaN, infinite or out-of-range value, such as latitude 91.0, rejects the whole doc rather
    // than being clamped.
    val latitude = (fields["latitude"] as? Number)?.toDouble()
        ?.takeIf { it.isFinite() && it in -90.0..90.0 } ?: return null
    val longitude = (fields["longitude"] as? Number)?.toDouble()
        ?.takeIf { it.isFinite() && it in -180.0..180.0 } ?: return null
    // Speed and heading pass through unchecked. A missing updated_at becomes 0, which
    // computeLiveState reports as Stale with a null age.
    return LiveLocation(
        latitude = latitude,
        longitude = longitude,
        speedMps = (fields["speed"] as? Number)?.toDouble(),
        headingDegrees = (fields["heading"] as? Number)?.toDouble(),
        updatedAtMs = (fields["updated_at"] as? Number)?.toLong() ?: 0L,
        platNo = fields["plat_no"] as? String ?: "",
    )
}
