/*
 * Gson-mapped cargo entry, optionally tied to an estimate item.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only estimateItemId has a default; jenisBarang, qty and unit must always be given, with qty kept
 * as a String.
 */
data class CargoInput(
    @SerializedName("jenis_barang")     val jenisBarang: String,
    @SerializedName("qty")              val qty: String,
    @SerializedName("unit")             val unit: String,
    @SerializedName("estimate_item_id") val estimateItemId: Long? = null
)
