/*
 * Reply to a drop confirmation at a stop; defaults on every property let Gson leave missing keys
 * as zero, false or empty.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * pendingRemaining and isFullyCompleted report what is left on the trip.
 */
data class DropConfirmResponse(
    @SerializedName("request_id") val requestId: Int = 0,
    @SerializedName("stop_id") val stopId: Int = 0,
    @SerializedName("trip_status") val tripStatus: String = "",
    @SerializedName("pending_remaining") val pendingRemaining: Int = 0,
    @SerializedName("is_fully_completed") val isFullyCompleted: Boolean = false
)
