package com.qualevio.armada.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualevio.armada.ui.theme.driverStatusVisual
import com.qualevio.armada.ui.theme.statusVisual

/**
 * The app's flat card: surface colour, a hairline outline and the medium shape. With [onClick]
 * the whole card is tappable.
 */
@Composable
fun ArmadaCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    val border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    if (onClick != null) {
        Card(
            onClick = onClick,
            modifier = modifier,
            shape = MaterialTheme.shapes.medium,
            colors = colors,
            border = border,
            content = content,
        )
    } else {
        Card(
            modifier = modifier,
            shape = MaterialTheme.shapes.medium,
            colors = colors,
            border = border,
            content = content,
        )
    }
}

/**
 * Workflow status pill from [statusVisual]; with [highlightPending] (the driver's view) the
 * driver labels of [driverStatusVisual] are used, so an approved trip reads as waiting. The live
 * status carries a pulsing dot.
 */
@Composable
fun StatusPill(
    status: String,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    highlightPending: Boolean = false,
) {
    val visual = if (highlightPending) driverStatusVisual(status) else statusVisual(status)
    Surface(modifier = modifier, shape = CircleShape, color = visual.container, contentColor = visual.content) {
        Row(
            modifier = Modifier.padding(
                horizontal = if (compact) 8.dp else 10.dp,
                vertical = if (compact) 2.dp else 4.dp,
            ),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (visual.live) {
                LiveDot(color = visual.content, size = if (compact) 6.dp else 8.dp)
            }
            Text(
                text = visual.label,
                style = if (compact) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelMedium,
                maxLines = 1,
            )
        }
    }
}
