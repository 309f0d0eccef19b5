package com.qualevio.armada.ui.screens.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button row content for mark-all-read, held in one shared instance.
 */
object ComposableSingletonsNotificationScreen { internal val `lambda$-846212313`: @Composable RowScope.() -> Unit = { Text(text = "Tandai semua dibaca") } }
