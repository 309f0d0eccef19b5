package com.qualevio.armada.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label tombol "Batal" pada gerbang izin lokasi. */
object `ComposableSingletons$LocationGateKt` {
    /**
     * Same text as the other "Batal" labels, but a separate lambda instance.
     */
    internal val `lambda$1783025260`: @Composable RowScope.() -> Unit = {
        Text("Batal")
    }
}
