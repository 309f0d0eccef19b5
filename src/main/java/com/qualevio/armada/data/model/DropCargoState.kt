/*
 * Describes whether cargo can be dropped and which items are on offer.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Both flags default to false, availableItems to an empty list and unavailableReason to null.
 */
data class DropCargoState(
    @SerializedName("selection_required")
    val selectionRequired: Boolean = false,

    @SerializedName("legacy_untracked")
    val legacyUntracked: Boolean = false,

    @SerializedName("available_items")
    val availableItems: List<AvailableDropCargo> = emptyList(),

    @SerializedName("unavailable_reason")
    val unavailableReason: String? = null
)
