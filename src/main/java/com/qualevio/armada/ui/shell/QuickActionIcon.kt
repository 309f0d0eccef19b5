/*
 * Draws the Material filled Add icon at 30 dp, with "Quick action" as the description read by
 * accessibility services.
 */
package com.qualevio.armada.ui.shell

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun QuickActionIcon() {
    Icon(Icons.Filled.Add, "Quick action", modifier = Modifier.size(30.dp))
}
