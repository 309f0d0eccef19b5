/*
 * Reply to a trip start, giving the request id, its status and an optional start time string.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class StartTripResponse(
    @SerializedName("request_id") val requestId: Int,
    @SerializedName("status")     val status: String,
    @SerializedName("trip_time_start") val tripTimeStart: String? = null
)
