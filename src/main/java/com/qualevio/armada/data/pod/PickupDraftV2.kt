/*
 * Holds a pickup draft's identifiers, expected revision and action id, plus optional cargo items
 * and photo paths, both empty by default.
 */
package com.qualevio.armada.data.pod

import com.qualevio.armada.data.model.CargoInput

data class PickupDraftV2(
    val schemaVersion: Int = 2,
    val userId: Int,
    val assignmentId: Long,
    val requestId: Int,
    val stopId: Long,
    val expectedRevision: Long,
    val actionId: String,
    val items: List<CargoInput> = emptyList(),
    val photoPaths: List<String> = emptyList(),
) {
    /**
     * True once any cargo item or photo path exists; the identifiers alone never count as content.
     */
    val hasContent: Boolean get() = items.isNotEmpty() || photoPaths.isNotEmpty()
}
