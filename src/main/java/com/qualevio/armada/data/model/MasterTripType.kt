/*
 * Gson model of a trip type whose string id can also be read as an Int.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class MasterTripType(
    @SerializedName("trip_id") val tripId: String,
    @SerializedName("trip") val trip: String,
    @SerializedName("status") val status: String = "active",
) {
    /**
     * Ids that are not numeric give 0.
     */
    val idInt: Int get() = tripId.toIntOrNull() ?: 0
}
