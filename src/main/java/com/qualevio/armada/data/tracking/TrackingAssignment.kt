/*
 * Holds the ids and status of one trip assignment and decides whether it counts as ongoing.
 */
package com.qualevio.armada.data.tracking

data class TrackingAssignment(
    val requestId: Int,
    val assignmentId: Long,
    val driverId: Int,
    val armadaId: Int,
    val status: String,
) {
    /**
     * True only when every id is positive and the status is exactly lowercase "ongoing".
     */
    val isOngoing: Boolean
        get() = requestId > 0 &&
            assignmentId > 0L &&
            driverId > 0 &&
            armadaId > 0 &&
            status == "ongoing"
}
