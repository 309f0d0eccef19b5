package com.qualevio.armada.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label "Tolak" dan "Batal" pada sheet alasan penolakan. */
object `ComposableSingletons$DeclineReasonSheetKt` {
    /**
     * Label text is a literal, not a string resource, so translating it means editing this line.
     */
    internal val `lambda$-156943843`: @Composable RowScope.() -> Unit = {
        Text("Tolak")
    }

    internal val `lambda$987989339`: @Composable RowScope.() -> Unit = {
        Text("Batal")
    }
}
