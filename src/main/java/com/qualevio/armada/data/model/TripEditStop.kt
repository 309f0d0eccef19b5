package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Stop pada trip yang di-edit; stopId null berarti stop baru.
 */
data class TripEditStop(
    @SerializedName("stop_id") val stopId: Long? = null,
    @SerializedName("stop_type") val stopType: String,
    @SerializedName("loc_id") val locId: Int,
    @SerializedName("stop_order") val stopOrder: Int
)
