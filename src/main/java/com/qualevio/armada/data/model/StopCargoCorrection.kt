/*
 * Cargo correction for one stop; items default to an empty list.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class StopCargoCorrection(
    @SerializedName("stop_id") val stopId: Long,
    @SerializedName("items")   val items: List<CargoInput> = emptyList()
)
