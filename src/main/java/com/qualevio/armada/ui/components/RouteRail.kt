/*
 * Draws a compact two-stop route summary in Compose: a vertical rail graphic beside the origin and
 * destination names, with an optional trailing count. The Row is sized to its intrinsic minimum
 * height, so the rail column fills exactly the height of the stacked names and its connector
 * stretches between the two dots. Colors and typography come from the current Material theme, and
 * the function holds no state.
 */
package com.qualevio.armada.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The origin → destination block: a small rail on the left, the two names stacked on the right.
 * When [additionalStops] is positive, a count of the further stops is shown beside them.
 */
@Composable
fun RouteRail(
    origin: String,
    destination: String,
    modifier: Modifier = Modifier,
    additionalStops: Int = 0,
) {
    val colors = MaterialTheme.colorScheme
    // With height(IntrinsicSize.Min), the Row is as tall as its tallest child needs, which is the
    // names column. Without it, fillMaxHeight on the rail would have no bounded height to fill.
    Row(
        modifier = modifier.fillMaxWidth().height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The rail: an open ring above, a filled dot below, a line between.
        Column(
            modifier = Modifier.fillMaxHeight().padding(vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .border(2.dp, colors.primary, CircleShape),
            )
            // weight(1f) gives this connector all the column height left after the two 8 dp dots
            // and the 6 dp padding at top and bottom, so it grows with the text block.
            Box(
                modifier = Modifier
                    .width(2.dp)
                    .weight(1f)
                    .background(colors.outlineVariant),
            )
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(colors.tertiary, CircleShape),
            )
        }
        // The names take the remaining width, each kept to a single line.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Blank names render as a dash, so each line keeps its height and the rail still spans
            // two rows of text.
            Text(
                text = origin.ifBlank { "—" },
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = destination.ifBlank { "—" },
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Zero or negative counts show nothing; a count of 3 renders "+3 lokasi lain".
        if (additionalStops > 0) {
            // align(CenterVertically) overrides the Row's Top alignment for this child only, so
            // the count sits midway down the row.
            Text(
                text = "+$additionalStops lokasi lain",
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                color = colors.primary,
                maxLines = 1,
                modifier = Modifier.align(Alignment.CenterVertically),
            )
        }
    }
}
