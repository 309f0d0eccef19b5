/*
 * Gson-parsed detour data, where only flagged is decoded through TolerantBooleanTypeAdapter and
 * the rest by the snake_case names in @SerializedName.
 */
package com.qualevio.armada.data.model

import com.qualevio.armada.data.remote.TolerantBooleanTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent keys leave zero numbers, empty strings, a null stopName
 * and source "straight".
 */
data class TripDetour(
    @JsonAdapter(TolerantBooleanTypeAdapter::class)
    @SerializedName("flagged") val flagged: Boolean = false,
    @SerializedName("extra_m") val extraM: Int = 0,
    @SerializedName("pct") val pct: Double = 0.0,
    @SerializedName("source") val source: String = "straight",
    @SerializedName("stop_name") val stopName: String? = null,
    @SerializedName("label") val label: String = "",
    @SerializedName("chip") val chip: String = "",
    @SerializedName("note") val note: String = ""
)
