/*
 * Gson-parsed data keyed by snake_case names, with the status and time fields kept as raw strings.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin adds a no-arg constructor and absent JSON keys keep
 * defaults such as revision 1.
 */
data class TripCommandData(
    @SerializedName("revision") val revision: Long = 1,
    @SerializedName("replayed") val replayed: Boolean = false,
    @SerializedName("request_id") val requestId: Int = 0,
    @SerializedName("stop_id") val stopId: Long? = null,
    @SerializedName("trip_status") val tripStatus: String? = null,
    @SerializedName("started_at") val startedAt: String? = null,
    @SerializedName("trip_time_start") val tripTimeStart: String? = null,
    @SerializedName("is_fully_completed") val isFullyCompleted: Boolean = false
)
