package com.qualevio.armada.ui.screens.detail

/**
 * RouteStop: Data class untuk representasi urutan titik perhentian (stop).
 */
data class RouteStop(
    val order: Int,
    val isPickup: Boolean,
    val name: String,
    val qty: String,
    val suratJalan: String,
    val state: StepState? = null,
    val completedAt: String? = null,
)
