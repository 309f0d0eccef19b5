/*
 * Shows a bottom sheet titled "Aksi Cepat" that lists the given quick actions, one tappable row
 * each. A tap passes that action's key to onSelect. Dismissal is left to ArmadaSheet through
 * onDismiss, and selecting a row never calls onDismiss here, so closing after a choice is up to
 * the caller.
 */
package com.qualevio.armada.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

@Composable
fun QuickActionSheet(actions: List<QuickAction>, onSelect: (String) -> Unit, onDismiss: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    ArmadaSheet(onDismissRequest = onDismiss) {
        // navigationBarsPadding keeps the last row above the system navigation bar, with the 16dp
        // bottom padding added beyond it.
        Column(Modifier.fillMaxWidth().navigationBarsPadding().padding(start = 16.dp, end = 16.dp, bottom = 16.dp)) {
            Text("Aksi Cepat", modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp), style = sheetTitleStyle())
            // Rows follow the list's order, and an empty list leaves only the title.
            actions.forEach { action ->
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable { onSelect(action.key) }
                        .padding(horizontal = 8.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(colors.primaryContainer),
                        contentAlignment = Alignment.Center) {
                        Icon(action.icon, contentDescription = null, tint = colors.primary)
                    }
                    // weight(1f) gives the label all leftover width, which pushes the chevron to
                    // the trailing edge however short the label is.
                    Text(action.label, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                    Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = colors.onSurfaceVariant)
                }
            }
        }
    }
}
