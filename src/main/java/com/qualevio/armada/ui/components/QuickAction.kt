package com.qualevio.armada.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A quick action identified by [key], shown with a [label] and an [icon].
 */
data class QuickAction(
    val key: String,
    val label: String,
    val icon: ImageVector,
)
