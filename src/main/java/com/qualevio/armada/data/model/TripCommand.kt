/*
 * Gson-mapped command payload, keyed by the snake_case names in @SerializedName.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only stopId and dropItems are optional, and both default to null.
 */
data class TripCommand(
    @SerializedName("request_id") val requestId: Int,
    @SerializedName("stop_id") val stopId: Long? = null,
    @SerializedName("expected_revision") val expectedRevision: Long,
    @SerializedName("action_id") val actionId: String,
    @SerializedName("drop_items") val dropItems: List<DropCargoInput>? = null
)
