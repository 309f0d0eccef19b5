package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * One availability group of the dashboard (armada or driver): how many there are, how many are
 * free and how many are on a running trip. Absent counts read as 0.
 */
data class AvailabilityGroup(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("available") val available: Int = 0,
    @SerializedName("busy") val busy: Int = 0
)
