package com.qualevio.armada.ui.screens.profile.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Content of the change-password sheet's cancel button.
internal object ComposableSingletons {
    object ChangePasswordSheetKt {
        /**
         * Captures no state, so this single instance serves every button that uses it.
         */
        val `lambda-1983704021`: @Composable RowScope.() -> Unit = { Text(text = "Batal") }
    }
}
