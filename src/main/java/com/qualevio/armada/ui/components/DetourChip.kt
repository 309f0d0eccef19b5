package com.qualevio.armada.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AltRoute
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualevio.armada.data.model.TripDetour
import com.qualevio.armada.ui.navigation.UserRole
import com.qualevio.armada.ui.theme.Warning

/**
 * The chip text for a trip's detour: only a flagged detour gets one, worded by the server's
 * chip text, else its label; null when there is nothing to show.
 */
fun detourChipText(detour: TripDetour?): String? {
    if (detour == null || !detour.flagged) return null
    return detour.chip.trim().ifBlank { detour.label.trim() }.ifBlank { null }
}

/** Detours are for those who watch the fleet; the driver's own history shows none. */
fun showsDetourChip(role: UserRole): Boolean = role != UserRole.DRIVER

/** Small amber chip that marks a trip whose route went out of its way. */
@Composable
fun DetourChip(text: String, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(6.dp),
        color = Color(0xFFFEF3C7),
        contentColor = Warning,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.AltRoute, contentDescription = null, modifier = Modifier.size(14.dp))
            Text(text, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
