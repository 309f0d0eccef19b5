/*
 * Gson-mapped body for one cargo item, with an integer qty and location id.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Unlike the other cargo models, qty here is an Int; suratJalanNo and remarks may be null.
 */
data class CargoItemRequest(
    @SerializedName("qty")            val qty: Int,
    @SerializedName("unit")           val unit: String,
    @SerializedName("loc_id")         val locId: Int,
    @SerializedName("surat_jalan_no") val suratJalanNo: String? = null,
    @SerializedName("remarks")        val remarks: String? = null
)
