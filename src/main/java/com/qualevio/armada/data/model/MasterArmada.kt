/*
 * Maps one armada record from JSON and adds two computed properties on top of the parsed fields.
 * Both have getters only and no backing field, so Gson does not write them out and each read
 * recomputes them.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class MasterArmada(
    @SerializedName("armada_id")  val armadaId: String,
    @SerializedName("plat_no")  val platNo: String,
    @SerializedName("plat_suffix")  val platSuffix: String? = null,
    @SerializedName("type")  val type: String? = null,
    @SerializedName("driver_id")  val driverId: Int? = null,
    @SerializedName("status")  val status: String = "active",
    @SerializedName("is_busy")  val isBusy: Boolean = false,
    @SerializedName("busy_request_id")  val busyRequestId: Long? = null,
    @SerializedName("active_trip_count")  val activeTripCount: Int? = null,
    @SerializedName("has_ongoing")  val hasOngoing: Boolean = false
) {
    // Numeric armada id, 0 when the id is not a number
    val idInt: Int
        get() = armadaId.toIntOrNull() ?: 0

    /**
     * Worked out on every read from the active trip count, the busy flag and the ongoing flag, so
     * it always matches the current field values.
     */
    val availability: FleetAvailability
        get() = FleetAvailability.of(activeTripCount, isBusy, hasOngoing)
}
