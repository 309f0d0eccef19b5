/*
 * Holds one manifest as read from JSON through Gson, with driver, vehicle, trip list and start
 * readiness in one object. Every parameter has a default, so a key missing from the JSON keeps its
 * default, for example revision 1 or an empty trips list.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * The start flag and conflict message appear both at the top level and inside readiness, and this
 * class keeps the two copies separate without merging them.
 */
data class ManifestDetailData(
    @SerializedName("manifest_id")   val manifestId: Long = 0,
    @SerializedName("manifest_no")   val manifestNo: String = "",
    @SerializedName("status")        val status: String = "",
    @SerializedName("revision")      val revision: Long = 1,
    @SerializedName("driver_id")     val driverId: Int = 0,
    @SerializedName("driver_name")   val driverName: String = "",
    @SerializedName("armada_id")     val armadaId: Int = 0,
    @SerializedName("plat_no")       val platNo: String = "",
    @SerializedName("armada_type")   val armadaType: String = "",
    @SerializedName("trip_count")    val tripCount: Int = 0,
    @SerializedName("notes")         val notes: String? = null,
    @SerializedName("can_start")     val canStart: Boolean = false,
    @SerializedName("conflict_message") val conflictMessage: String? = null,
    @SerializedName("trips")         val trips: List<TripItem> = emptyList(),
    @SerializedName("readiness")     val readiness: ManifestReadiness? = null
)
