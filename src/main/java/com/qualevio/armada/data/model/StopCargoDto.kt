/*
 * Holds one stop's cargo lists as Gson reads them from JSON, with each snake_case key mapped onto
 * a camelCase property by its SerializedName annotation.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-arg constructor, and a key absent
 * from the JSON leaves zero or an empty list.
 */
data class StopCargoDto(
    @SerializedName("stop_id") val stopId: Long = 0,
    @SerializedName("initial_estimate") val initialEstimate: List<CargoItemDto> = emptyList(),
    @SerializedName("current_estimate") val currentEstimate: List<CargoItemDto> = emptyList(),
    @SerializedName("original_actual") val originalActual: List<CargoItemDto> = emptyList(),
    @SerializedName("effective_actual") val effectiveActual: List<CargoItemDto> = emptyList(),
    @SerializedName("difference") val difference: List<CargoDifferenceDto> = emptyList()
)
