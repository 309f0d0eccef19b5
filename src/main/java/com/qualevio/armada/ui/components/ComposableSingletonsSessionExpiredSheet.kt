package com.qualevio.armada.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * A top-level value, so the button receives the same instance on each recomposition.
 */
internal val loginAgainButtonContent: @Composable RowScope.() -> Unit = {
    Text("Login Kembali")
}
