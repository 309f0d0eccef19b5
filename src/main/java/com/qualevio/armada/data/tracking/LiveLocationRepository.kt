package com.qualevio.armada.data.tracking

import kotlinx.coroutines.flow.Flow

/**
 * Streams live truck positions for the tracking screens.
 */
interface LiveLocationRepository {
    /**
     * Emits the latest location for this trip — null when there is no usable fix.
     */
    fun observe(requestId: Int): Flow<LiveLocation?>

    /**
     * Every truck's latest fix at once.
     */
    fun observeAll(): Flow<List<FleetTruck>>

    /**
     * The estimated offset (server clock − device clock) in milliseconds. Added to
     * the device clock it reconstructs server time for the staleness timer.
     */
    fun serverTimeOffsetMs(): Flow<Long>
}
