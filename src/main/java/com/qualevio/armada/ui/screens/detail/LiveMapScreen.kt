package com.qualevio.armada.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * This button has no text, so "Kembali" is the only label screen readers announce.
 */
val backIconKembali: @Composable (() -> Unit) = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali")
}

/**
 * Null description because the Text beside it already names the action for screen readers.
 */
val bukaPetaButtonContent: @Composable (RowScope.() -> Unit) = {
    Icon(Icons.Default.Map, null, Modifier.size(18.dp))
    Text("Buka di aplikasi peta", Modifier.padding(start = 8.dp))
}
