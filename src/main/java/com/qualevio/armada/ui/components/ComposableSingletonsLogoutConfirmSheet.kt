package com.qualevio.armada.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label tombol "Keluar" dan "Batal" pada sheet konfirmasi logout. */
object `ComposableSingletons$LogoutConfirmSheetKt` {
    /**
     * Literal text, not a string resource; changing it here changes the logout button label.
     */
    internal val `lambda$1064711967`: @Composable RowScope.() -> Unit = {
        Text("Keluar")
    }

    internal val `lambda$-377579615`: @Composable RowScope.() -> Unit = {
        Text("Batal")
    }
}
