/*
 * Holds approved and declined counts for today and for the month, as read by Gson.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * All four counts default to 0 when it is built without arguments.
 */
data class DashboardDecisions(
    @SerializedName("approved_today") val approvedToday: Int = 0,
    @SerializedName("declined_today") val declinedToday: Int = 0,
    @SerializedName("approved_month") val approvedMonth: Int = 0,
    @SerializedName("declined_month") val declinedMonth: Int = 0
)
