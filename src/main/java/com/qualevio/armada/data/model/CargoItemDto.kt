/*
 * Gson-mapped cargo item read from JSON, carrying an optional displayQty beside the raw qty
 * string.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so constructing it with no arguments gives itemId 0 and empty
 * strings.
 */
data class CargoItemDto(
    @SerializedName("item_id")          val itemId: Long = 0,
    @SerializedName("jenis_barang")     val jenisBarang: String = "",
    @SerializedName("qty")              val qty: String = "",
    @SerializedName("unit")             val unit: String = "",
    @SerializedName("estimate_item_id") val estimateItemId: Long? = null,
    @SerializedName("display_qty")      val displayQty: String? = null
)
