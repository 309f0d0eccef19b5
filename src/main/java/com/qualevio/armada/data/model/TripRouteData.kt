/*
 * Route for one request, read by Gson: source defaults to "none", and each inner list in line
 * holds the numbers of one point.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class TripRouteData(
    @SerializedName("request_id") val requestId: Int = 0,
    @SerializedName("source")     val source: String = "none",
    @SerializedName("distance_m") val distanceM: Int? = null,
    @SerializedName("duration_s") val durationS: Int? = null,
    @SerializedName("line")       val line: List<List<Double>> = emptyList()
)
