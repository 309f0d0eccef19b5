/*
 * Renders a compact, clickable trip summary inside an ArmadaCard, stacking a header row, customer
 * name, route rail, optional detour chip, a footer row and an optional trailing slot with 12dp
 * gaps. Every text comes straight from the TripItem, with fallbacks for blank values. The header
 * and footer rows decide how width is shared so that long values truncate instead of pushing other
 * elements out.
 */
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.ui.theme.MonoCaptionStyle
import com.qualevio.armada.ui.theme.MonoTextStyle

/**
 * When driverView is true, StatusPill is asked to highlight pending status. The trailing content
 * goes last inside the padded column, so it gets the same 16dp padding and 12dp spacing as the
 * rows above it.
 */
@Composable
fun TripCardCompact(
    trip: TripItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    showDetour: Boolean = true,
    driverView: Boolean = false,
    trailing: @Composable (() -> Unit)? = null,
) {
    val cs = MaterialTheme.colorScheme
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
                // The weight makes the plate number take the leftover width, so the chip and pill
                // keep their natural size and the plate ellipsizes first; a blank plate shows "-".
                Text(
                    text = trip.platNo.ifBlank { "-" },
                    style = MonoTextStyle,
                    color = cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                TripTypeChip(trip.tripTypeName, stopsCount = trip.stops.size)
                StatusPill(trip.status, highlightPending = driverView)
            }
            Text(
                text = trip.customer.ifBlank { "Customer" },
                style = MaterialTheme.typography.titleMedium,
                color = cs.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            RouteRail(trip.originName, trip.destinationName)
            if (showDetour) {
                // A null result from detourChipText adds no chip, so no extra 12dp gap appears
                // either.
                detourChipText(trip.detour)?.let { DetourChip(it) }
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // At most the first ten characters are shown, and a null date gives an empty Text.
                Text(
                    text = trip.requestDate?.take(10).orEmpty(),
                    style = MaterialTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                )
                if (trip.seNo.isNotBlank()) {
                    // With fill = false, a short value keeps its natural width, while a long one
                    // shrinks and ellipsizes instead of crowding out the date.
                    Text(
                        text = trip.seNo,
                        style = MonoCaptionStyle,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.End,
                        modifier = Modifier.padding(start = 12.dp).weight(1f, fill = false),
                    )
                }
            }
            trailing?.invoke()
        }
    }
}
