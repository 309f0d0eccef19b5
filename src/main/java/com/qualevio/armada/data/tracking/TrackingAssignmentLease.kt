/*
 * Caches the last confirmed ongoing assignment for 30 seconds by an injected clock, and counts
 * invalidations as a generation. Callers read generation() before fetching and pass it to
 * confirmIfCurrent so that a stale result is dropped.
 */
package com.qualevio.armada.data.tracking

class TrackingAssignmentLease(
    private val clock: () -> Long,
) {
    private var assignment: TrackingAssignment? = null
    private var confirmedAt = 0L
    private var epoch = 0L

    @Synchronized
    fun generation(): Long = epoch

    /**
     * Returns false and changes nothing if invalidate ran after the generation was read.
     */
    fun confirmIfCurrent(value: TrackingAssignment?, generation: Long): Boolean =
        synchronized(this) {
            (epoch == generation).also { if (it) confirm(value) }
        }

    @Synchronized
    fun confirm(value: TrackingAssignment?) {
        // A value that is not ongoing clears the cache but still refreshes the timestamp.
        assignment = value?.takeIf { it.isOngoing }
        confirmedAt = clock()
    }

    @Synchronized
    fun invalidate() { assignment = null; epoch++ }

    // A confirmed assignment stays valid for 30 seconds.
    @Synchronized
    fun current(): TrackingAssignment? {
        val value = assignment ?: return null
        val age = clock() - confirmedAt
        // A negative age also counts as expired; for example, confirmed at 1000 and read at 31000
        // gives age 30000, which is expired.
        return value.takeIf { age in 0 until 30_000L }
    }
}
