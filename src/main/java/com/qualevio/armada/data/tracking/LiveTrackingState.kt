/*
 * Models what the tracking screen can show for a trip's live location. computeLiveState yields
 * only Waiting, Live or Stale. Live and Stale carry the fix with its age in whole seconds, and
 * Stale's age is null when the fix had no timestamp.
 */
package com.qualevio.armada.data.tracking

sealed interface LiveTrackingState {
    /** First snapshots not in yet. */
    data object Connecting : LiveTrackingState

    /**
     * A fresh fix (age within the staleness window). [ageSeconds] is non-negative
     * seconds since the fix was captured.
     */
    data class Live(val location: LiveLocation, val ageSeconds: Int) : LiveTrackingState

    /**
     * A fix exists but is older than the staleness window — or has no usable
     * `updatedAt` to age against, in which case [ageSeconds] is null.
     */
    data class Stale(val location: LiveLocation, val ageSeconds: Int?) : LiveTrackingState

    /** The live location cannot be shown. */
    data object Unavailable : LiveTrackingState

    /** No location received yet. */
    data object Waiting : LiveTrackingState
}
