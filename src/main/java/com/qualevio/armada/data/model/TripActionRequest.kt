/*
 * Gson-mapped data naming an action on a request id, where only the comment has a default.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class TripActionRequest(
    @SerializedName("request_id") val requestId: Int,
    @SerializedName("action") val action: String,
    @SerializedName("comment") val comment: String? = null
)
