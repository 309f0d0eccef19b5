/*
 * Trip reference: only requestId is renamed, while code and status keep their property names as
 * JSON keys.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class FieldNotesTrip(
    @SerializedName("request_id")
    val requestId: Int,
    val code: String,
    val status: String
)
