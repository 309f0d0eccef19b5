package com.qualevio.armada.ui.screens.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * This button has no text, so this description is the only label screen readers get.
 */
val fullscreenIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Fullscreen, "Buka peta layar penuh")
}
