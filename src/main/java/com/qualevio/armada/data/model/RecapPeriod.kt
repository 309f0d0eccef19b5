/*
 * Carries one recap period's totals, the previous total, an optional percentage change and its top
 * drivers, mapped from JSON by Gson.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class RecapPeriod(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("completed") val completed: Int = 0,
    @SerializedName("prev_total") val prevTotal: Int = 0,
    @SerializedName("delta_pct") val deltaPct: Double? = null,
    @SerializedName("top_drivers") val topDrivers: List<TopDriver> = emptyList()
)
