/*
 * Identifies pickup and drop steps and serves as the key for expansion.
 */
package com.qualevio.armada.ui.screens.detail

enum class TaskStepId {
    PICKUP_CARGO_ITEMS,
    PICKUP_CARGO_PHOTOS,
    DROP_TRUCK,
    DROP_NOTES,
    DROP_CARGO_ITEMS,
    PICKUP_CARGO,
    PICKUP_SJ,
    DROP_GROUND,
    DROP_RECEIPT,
}
