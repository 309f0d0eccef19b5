package com.qualevio.armada.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualevio.armada.data.model.JourneyItem
import com.qualevio.armada.ui.theme.MonoCaptionStyle
import com.qualevio.armada.ui.theme.MonoTextStyle

/**
 * A driver's journey on the Overview: plate and status, its title, the route from the first
 * member's origin to the last member's destination and, for a task, its number and trip count.
 */
@Composable
fun DriverJourneyCard(
    journey: JourneyItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val cs = MaterialTheme.colorScheme
    val first = journey.members.firstOrNull()
    val last = journey.members.lastOrNull()
    ArmadaCard(modifier = modifier.fillMaxWidth(), onClick = onClick) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = journey.platNo.ifBlank { "-" },
                    style = MonoTextStyle,
                    color = cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                StatusPill(journey.status, highlightPending = true)
            }
            Text(
                text = journey.displayTitle,
                style = MaterialTheme.typography.titleMedium,
                color = cs.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (first != null && last != null) {
                RouteRail(
                    origin = first.originName,
                    destination = last.destinationName,
                    additionalStops = if (journey.isMultiTrip) 0 else first.additionalStopCount,
                )
            }
            if (journey.isMultiTrip) {
                Text(
                    text = listOfNotNull(journey.manifestNo?.takeIf { it.isNotBlank() }, "${journey.tripCount} trip")
                        .joinToString(" · "),
                    style = MonoCaptionStyle,
                    color = cs.onSurfaceVariant,
                )
            }
            journey.conflictMessage?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = cs.error)
            }
        }
    }
}
