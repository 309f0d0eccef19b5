/*
 * Carries one dashboard response, with a role string and nested sections such as KPIs,
 * availability, decisions, running trips and recap.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Two groups of fields share this class: kpis through recap are nullable and default to null,
 * while month, assigned and ongoing default to zero and activeTrip to null, so a missing key never
 * fails parsing.
 */
data class DashboardSummary(
    @SerializedName("role") val role: String = "",

    @SerializedName("kpis") val kpis: DashboardKpis? = null,
    @SerializedName("availability") val availability: DashboardAvailability? = null,
    @SerializedName("oldest_waiting_minutes") val oldestWaitingMinutes: Int? = null,
    @SerializedName("decisions") val decisions: DashboardDecisions? = null,
    @SerializedName("running_trips") val runningTrips: List<DashboardRunningTrip>? = null,
    @SerializedName("recap") val recap: DashboardRecap? = null,

    @SerializedName("month") val month: Int = 0,
    @SerializedName("assigned") val assigned: Int = 0,
    @SerializedName("ongoing") val ongoing: Int = 0,
    @SerializedName("active_trip") val activeTrip: DashboardActiveTrip? = null
)
