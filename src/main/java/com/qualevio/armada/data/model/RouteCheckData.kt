/*
 * Holds a route check result from JSON; without data, status is "skipped", flagged is false, and
 * tone and message are null.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class RouteCheckData(
    @SerializedName("status") val status: String = "skipped",
    @SerializedName("flagged") val flagged: Boolean = false,
    @SerializedName("tone") val tone: String? = null,
    @SerializedName("message") val message: String? = null
)
