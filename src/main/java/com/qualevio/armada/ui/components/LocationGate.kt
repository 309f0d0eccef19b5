package com.qualevio.armada.ui.components

/** Bundled recheck + start action. */
class LocationGate(
    val message: String?,
    val current: () -> StartGate,
    val run: () -> Unit,
)
