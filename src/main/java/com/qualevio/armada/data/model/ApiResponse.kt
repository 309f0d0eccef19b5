package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * The envelope every endpoint answers with. Every field has a default, so a missing "message"
 * reads as an empty string and a missing "data" as null.
 */
data class ApiResponse<T>(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String = "",
    @SerializedName("data") val data: T? = null
)
