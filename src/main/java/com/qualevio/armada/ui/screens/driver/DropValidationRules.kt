/*
 * Decides whether a drop can be confirmed: every selected Sj id needs a signed receipt file, and
 * the photo counts must equal the constants exactly.
 */
package com.qualevio.armada.ui.screens.driver

import java.io.File

const val REQUIRED_TRUCK_CARGO_PHOTOS = 2
const val REQUIRED_GROUND_CARGO_PHOTOS = 4

fun canConfirmDrop(
    selectedSjIds: Set<Int>,
    signedReceipts: Map<Int, File>,
    truckCargoCount: Int,
    groundCargoCount: Int
): Boolean {
    // An empty selection gives false. With 2 truck photos and 5 ground photos the result is false,
    // because each count must equal its constant exactly.
    return selectedSjIds.isNotEmpty() &&
        selectedSjIds.all { signedReceipts[it] != null } &&
        truckCargoCount == REQUIRED_TRUCK_CARGO_PHOTOS &&
        groundCargoCount == REQUIRED_GROUND_CARGO_PHOTOS
}

fun canConfirmDrop(photoCount: Int): Boolean {
    return photoCount == REQUIRED_TRUCK_CARGO_PHOTOS
}
