/*
 * Request body naming the single trip request to start, by id.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class StartTripRequest(
    @SerializedName("request_id") val requestId: Int
)
