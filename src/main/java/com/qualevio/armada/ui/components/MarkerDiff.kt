package com.qualevio.armada.ui.components

/** Hasil diff untuk [MarkerLayer.sync]. */
internal data class MarkerDiff(val add: List<TruckMarker>, val removeIds: Set<Int>)
