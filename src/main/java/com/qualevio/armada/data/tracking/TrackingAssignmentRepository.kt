/*
 * Supplies a one-shot assignment read and owner-change signals per request.
 */
package com.qualevio.armada.data.tracking

import kotlinx.coroutines.flow.Flow

interface TrackingAssignmentRepository {
    /**
     * A confirmed null read is reported as loss.
     */
    suspend fun current(requestId: Int): TrackingAssignment?
    fun observeOwner(requestId: Int): Flow<Unit>
}
