/*
 * One estimated cargo item for a location, sent as JSON through Gson; qty and unit travel as plain
 * text.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * estimateItemId defaults to null when the caller leaves it out.
 */
data class EstimatedCargoInput(
    @SerializedName("loc_id") val locId: Int,
    @SerializedName("jenis_barang") val jenisBarang: String,
    @SerializedName("qty") val qty: String,
    @SerializedName("unit") val unit: String,
    @SerializedName("estimate_item_id") val estimateItemId: Long? = null
)
