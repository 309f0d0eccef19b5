/*
 * Gson-mapped JSON record comparing two CargoInput states of one estimate item.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null except kinds, which defaults to an empty list.
 */
data class CargoDifferenceDto(
    @SerializedName("estimate_item_id") val estimateItemId: Long? = null,
    @SerializedName("before")           val before: CargoInput? = null,
    @SerializedName("after")            val after: CargoInput? = null,
    @SerializedName("kinds")            val kinds: List<String> = emptyList()
)
