package com.qualevio.armada.ui.screens.pic

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Content of the reject ("Tolak") outlined button on the PIC dashboard.
internal val rejectButtonContent: @Composable RowScope.() -> Unit = {
    Text("Tolak")
}
