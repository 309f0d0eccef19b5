/*
 * Orders location ids for a route check and turns its reply into a display state.
 */
package com.qualevio.armada.ui.screens.admin

import com.qualevio.armada.data.model.RouteCheckData

fun routeCheckLocIds(form: CreateTripFormState): List<Int> {
    val pickupIds = form.pickupStops.mapNotNull { it.selectedLocation?.idInt }
    val cargoIds = form.cargoItems.map { it.originLocation.idInt }
    // Pickups come first, then cargo origins, with non-positive ids removed and duplicates
    // dropped: pickups [5,0] and cargo [5,7] give [5,7].
    val orderedIds = (pickupIds + cargoIds).filter { it > 0 }.distinct()
    val dropIds = form.dropStops.mapNotNull { it.selectedLocation?.idInt }.filter { it > 0 }
    return orderedIds + dropIds
}

fun RouteCheckData.toState(): RouteCheckState {
    // A null or blank message hides the result, as does any tone other than warning or info.
    val text = message?.takeIf { it.isNotBlank() } ?: return RouteCheckState.Hidden
    return when (tone) {
        "warning" -> RouteCheckState.Advice(text, warning = true)
        "info" -> RouteCheckState.Advice(text, warning = false)
        else -> RouteCheckState.Hidden
    }
}
