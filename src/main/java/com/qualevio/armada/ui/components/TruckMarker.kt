package com.qualevio.armada.ui.components

/**
 * One truck as it appears on the map.
 */
data class TruckMarker(
    val id: Int,
    val latitude: Double,
    val longitude: Double,
    val label: String,
    val dimmed: Boolean = false,
)
