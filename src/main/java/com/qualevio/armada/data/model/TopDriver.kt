/*
 * Pairs a driver name with a count, as Gson reads it from JSON.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class TopDriver(
    @SerializedName("driver_name") val driverName: String = "",
    @SerializedName("count") val count: Int = 0
)
