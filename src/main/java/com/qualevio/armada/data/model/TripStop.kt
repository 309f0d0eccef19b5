/*
 * Gson model of one stop on a request, with its type, order, location, quantity text, optional
 * coordinates, status and completion time.
 */
package com.qualevio.armada.data.model

import com.qualevio.armada.data.remote.TolerantBooleanTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor and keys missing from the
 * JSON keep these values, such as stopStatus "pending" and stopOrder 1; is_retired is read through
 * TolerantBooleanTypeAdapter instead of Gson's plain boolean handling.
 */
data class TripStop(
    @SerializedName("stop_id")       val stopId: Long = 0L,
    @SerializedName("request_id")    val requestId: Long = 0L,
    @SerializedName("stop_type")     val stopType: String = "",
    @SerializedName("stop_order")    val stopOrder: Int = 1,
    @SerializedName("loc_id")        val locId: Int = 0,
    @SerializedName("location_name") val locationName: String? = null,
    @SerializedName("qty")           val qty: String = "",
    @SerializedName("surat_jalan_no") val suratJalanNo: String? = null,
    @SerializedName("remarks")       val remarks: String? = null,
    @SerializedName("latitude")      val latitude: Double? = null,
    @SerializedName("longitude")     val longitude: Double? = null,
    @SerializedName("stop_status")   val stopStatus: String = "pending",
    @SerializedName("completed_at")  val completedAt: String? = null,
    @JsonAdapter(TolerantBooleanTypeAdapter::class)
    @SerializedName("is_retired")    val isRetired: Boolean = false
)
