/*
 * Bundles RecapPeriod values for today, week and month.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each period defaults to null, so callers must handle a missing period.
 */
data class DashboardRecap(
    @SerializedName("today") val today: RecapPeriod? = null,
    @SerializedName("week") val week: RecapPeriod? = null,
    @SerializedName("month") val month: RecapPeriod? = null
)
