/*
 * Decides whether the cargo step appears and builds the numbered step list to match.
 */
package com.qualevio.armada.ui.screens.admin

fun CreateTripFormState.showsCargoSection(): Boolean = if (isSingleTrip) {
    selectedOrigin?.initialCargoAllowed == true
} else {
    pickupStops.any { it.selectedLocation?.initialCargoAllowed == true }
}

fun createTripSteps(showCargo: Boolean): List<Pair<Int, String>> = buildList {
    add(1 to "Customer")
    add(2 to "Armada & Rute")
    // Without cargo, step 3 is dropped but step 4 keeps its number.
    if (showCargo) add(3 to "Muatan Barang")
    add(4 to "Info Tambahan")
}
