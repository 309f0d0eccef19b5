package com.qualevio.armada.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver lets this fill the content slot of a Material3 Button.
 */
val bukaTugasButtonContent: @Composable (RowScope.() -> Unit) = {
    Text("Buka Tugas")
}
