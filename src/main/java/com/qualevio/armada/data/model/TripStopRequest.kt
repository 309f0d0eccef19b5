/*
 * Stop fields for Gson: stopType and locId have no defaults and must be given, and under Gson's
 * default settings a null suratJalanNo or remarks is not written out.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class TripStopRequest(
    @SerializedName("stop_type")      val stopType: String,
    @SerializedName("loc_id")         val locId: Int,
    @SerializedName("qty")            val qty: String = "",
    @SerializedName("surat_jalan_no") val suratJalanNo: String? = null,
    @SerializedName("remarks")        val remarks: String? = null
)
