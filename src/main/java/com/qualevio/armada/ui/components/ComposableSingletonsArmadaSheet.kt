package com.qualevio.armada.ui.components

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable

/** Drag handle bawaan untuk bottom sheet. */
object `ComposableSingletons$ArmadaSheetKt` {
    /**
     * Takes no receiver, matching the no-argument dragHandle slot of a Material3 bottom sheet.
     */
    internal val `lambda$-915441363`: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }
}
