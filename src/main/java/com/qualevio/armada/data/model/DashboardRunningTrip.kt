/*
 * Holds one running trip as read from the dashboard JSON, with each property bound to its
 * snake_case key through Gson's SerializedName.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor; startedAt is the only
 * nullable field and stays null when the key is absent.
 */
data class DashboardRunningTrip(
    @SerializedName("request_id") val requestId: Int = 0,
    @SerializedName("status") val status: String = "",
    @SerializedName("customer") val customer: String = "",
    @SerializedName("plat_no") val platNo: String = "",
    @SerializedName("driver_name") val driverName: String = "",
    @SerializedName("origin_name") val originName: String = "",
    @SerializedName("destination_name") val destinationName: String = "",
    @SerializedName("request_date") val requestDate: String = "",
    @SerializedName("started_at") val startedAt: String? = null
)
