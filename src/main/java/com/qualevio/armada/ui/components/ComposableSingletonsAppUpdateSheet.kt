package com.qualevio.armada.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label tombol "Perbarui Sekarang" dan "Nanti" pada sheet pembaruan aplikasi. */
object `ComposableSingletons$AppUpdateSheetKt` {
    /**
     * Held in a val, so one lambda instance is shared across recompositions; the RowScope receiver
     * matches a Material3 button's content slot.
     */
    internal val `lambda$2054300976`: @Composable RowScope.() -> Unit = {
        Text("Perbarui Sekarang")
    }

    internal val `lambda$-707522125`: @Composable RowScope.() -> Unit = {
        Text("Nanti")
    }
}
