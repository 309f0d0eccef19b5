package com.qualevio.armada.ui.screens.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Isi tombol "Coba lagi" pada kartu ringkasan dashboard. */
val retryButtonContent: @Composable (RowScope.() -> Unit) = {
    Text("Coba lagi")
}
