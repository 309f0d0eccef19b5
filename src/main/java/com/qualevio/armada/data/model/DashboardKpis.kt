/*
 * Holds dashboard counters that Gson reads from snake_case JSON keys.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only monthDeltaPct is nullable and it defaults to null, so a missing percentage stays distinct
 * from 0; every Int counter defaults to 0.
 */
data class DashboardKpis(
    @SerializedName("ongoing_now") val ongoingNow: Int = 0,
    @SerializedName("waiting") val waiting: Int = 0,
    @SerializedName("today") val today: Int = 0,
    @SerializedName("month") val month: Int = 0,
    @SerializedName("prev_month") val prevMonth: Int = 0,
    @SerializedName("month_delta_pct") val monthDeltaPct: Double? = null
)
