/*
 * Tracks which task step is expanded, and resets it to a given default whenever a new photo count
 * arrives.
 */
package com.qualevio.armada.ui.screens.detail

internal data class StepExpansionState(
    val expandedId: TaskStepId? = null,
    val photoCount: Int? = null,
) {
    fun synced(defaultId: TaskStepId?, photoCount: Int?): StepExpansionState {
        // A null or unchanged count returns this state as is, so user toggles and opens survive.
        if (photoCount == null || photoCount == this.photoCount) return this
        // On the first known count, zero photos with the photo step as default opens cargo items
        // instead.
        if (this.photoCount == null && photoCount == 0 && defaultId == TaskStepId.PICKUP_CARGO_PHOTOS) {
            return StepExpansionState(TaskStepId.PICKUP_CARGO_ITEMS, photoCount)
        }
        return StepExpansionState(defaultId, photoCount)
    }

    fun toggled(id: TaskStepId): StepExpansionState = copy(
        expandedId = if (expandedId == id) null else id,
    )

    fun opened(id: TaskStepId): StepExpansionState = copy(
        expandedId = id,
    )
}
