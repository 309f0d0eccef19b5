package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * activeTripCount is handed to FleetAvailability.of as null, not 0, when the server omits it.
 */
data class MasterDriver(
    @SerializedName("driver_id")          val driverId: String,
    @SerializedName("driver_name")        val driverName: String,
    @SerializedName("status")             val status: String = "active",
    @SerializedName("is_busy")            val isBusy: Boolean = false,
    @SerializedName("busy_request_id")    val busyRequestId: Long? = null,
    // null when the server did not send a count.
    @SerializedName("active_trip_count")  val activeTripCount: Int? = null,
    @SerializedName("has_ongoing")        val hasOngoing: Boolean = false,
) {
    /**
     * Non-numeric or out-of-Int-range driverId values become 0.
     */
    val idInt: Int get() = driverId.toIntOrNull() ?: 0

    /** Availability derived from the active trip count, busy flag and ongoing state. */
    val availability: FleetAvailability get() =
        FleetAvailability.of(activeTripCount, isBusy, hasOngoing)
}
