package com.qualevio.armada.ui.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.ui.graphics.vector.ImageVector

/** Icons the app uses for one meaning in several places. */
object AppIcons {
    /** Open a view full screen. */
    val expand: ImageVector get() = Icons.Filled.Fullscreen
}
