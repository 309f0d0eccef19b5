/*
 * Holds a status's label, chip colors and live-indicator flag.
 */
package com.qualevio.armada.ui.theme

import androidx.compose.ui.graphics.Color

data class StatusVisual(
    val label: String,
    val container: Color,
    val content: Color,
    val live: Boolean = false,
)
