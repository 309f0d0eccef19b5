/*
 * Gson fills one active-trip row from the JSON keys named in each SerializedName annotation.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so building it without arguments gives 0 and empty strings;
 * requestDate stays a raw string and is not parsed.
 */
data class DashboardActiveTrip(
    @SerializedName("request_id") val requestId: Int = 0,
    @SerializedName("status") val status: String = "",
    @SerializedName("customer") val customer: String = "",
    @SerializedName("plat_no") val platNo: String = "",
    @SerializedName("origin_name") val originName: String = "",
    @SerializedName("destination_name") val destinationName: String = "",
    @SerializedName("request_date") val requestDate: String = ""
)
