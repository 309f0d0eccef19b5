package com.qualevio.armada.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Ikon tombol untuk kembali ke posisi driver di peta. */
object `ComposableSingletons$LiveTripMapKt` {
    /**
     * Screen readers announce this contentDescription, since the icon shows no visible text.
     */
    internal val `lambda$-1861900204`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MyLocation,
            contentDescription = "Kembali ke posisi driver",
        )
    }
}
