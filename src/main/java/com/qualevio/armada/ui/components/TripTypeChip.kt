/*
 * Turns a free-form trip type name, plus an optional stop count, into a short label and shows it
 * as a small bordered one-line chip. The chip composable only computes the label and styles it
 * from the current Material theme.
 */
package com.qualevio.armada.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Maps [tripTypeName] to a short display label.
 */
fun formatTripTypeChipLabel(tripTypeName: String, stopsCount: Int = 0): String {
    // The trimmed original is kept so that an unrecognised name can be shown as typed. Matching
    // runs on the lowercase copy, so it ignores case.
    val raw = tripTypeName.trim()
    val l = raw.lowercase()
    // The first matching branch wins, so order matters. "Single pickup" becomes "Multi Pickup".
    // "Express" with 3 stops becomes "Multi", but with 2 stops it stays "Express". A blank name
    // with at most 2 stops becomes "Single".
    return when {
        l.contains("drop") -> "Multi Drop"
        l.contains("pickup") -> "Multi Pickup"
        l.contains("multi") -> "Multi Trip"
        l.contains("single") -> "Single"
        stopsCount > 2 -> "Multi"
        raw.isNotEmpty() -> raw
        else -> "Single"
    }
}

/** Short type chip for trips (Single / Multi / Drop / Pickup …). */
@Composable
fun TripTypeChip(
    tripTypeName: String,
    modifier: Modifier = Modifier,
    stopsCount: Int = 0,
) {
    val label = formatTripTypeChipLabel(tripTypeName, stopsCount)
    val scheme = MaterialTheme.colorScheme
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(6.dp),
        color = scheme.surfaceContainerHigh,
        contentColor = scheme.onSurfaceVariant,
        border = BorderStroke(1.dp, scheme.outlineVariant.copy(alpha = 0.5f)),
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
        )
    }
}
