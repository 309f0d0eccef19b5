package com.qualevio.armada.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Renders nothing; one shared instance stands for a header without actions.
 */
internal val emptyHeaderActions: @Composable RowScope.() -> Unit = {
}
