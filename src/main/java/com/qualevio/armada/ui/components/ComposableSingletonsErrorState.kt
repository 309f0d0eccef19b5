package com.qualevio.armada.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label tombol "Coba Lagi" pada tampilan error. */
object `ComposableSingletons$ErrorStateKt` {
    /**
     * The RowScope receiver lets this label sit inside a button's row content.
     */
    internal val `lambda$1351755053`: @Composable RowScope.() -> Unit = {
        Text("Coba Lagi")
    }
}
