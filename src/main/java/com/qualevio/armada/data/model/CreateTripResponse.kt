/*
 * Holds the request_id that Gson reads from a JSON reply.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class CreateTripResponse(
    @SerializedName("request_id") val requestId: Int
)
