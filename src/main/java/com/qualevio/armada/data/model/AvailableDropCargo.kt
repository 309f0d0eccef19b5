package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/** Cargo from a pickup stop that is still available to drop. */
data class AvailableDropCargo(
    @SerializedName("item_id")        val itemId: Long        = 0L,
    @SerializedName("pickup_stop_id") val pickupStopId: Long  = 0L,
    @SerializedName("pickup_name")    val pickupName: String  = "",
    @SerializedName("jenis_barang")   val jenisBarang: String = "",
    @SerializedName("unit")           val unit: String        = "",
    @SerializedName("remaining_qty")  val remainingQty: String = ""
)
