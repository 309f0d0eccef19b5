/*
 * Gson-mapped data pairing a request id and action with a status string and an optional comment.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class TripActionResponse(
    @SerializedName("request_id") val requestId: Int,
    @SerializedName("status") val status: String,
    @SerializedName("action") val action: String,
    @SerializedName("comment") val comment: String? = null
)
