/*
 * Builds a horizontally scrolling row of single-select chips from a list of key/label items.
 * FilterChipRow marks the chip whose key equals selectedKey and reports a tapped chip's key
 * through onSelect. It keeps no selection state itself, so the caller must pass the new key back
 * in. ArmadaFilterChip draws each chip with fixed theme colours, a pill shape and a border that
 * goes invisible when selected. dashboardFilterChips supplies a preset four-item list.
 */
package com.qualevio.armada.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** One chip of a [FilterChipRow]: [key] is reported on select, [label] is shown. */
data class FilterChipItem(val key: String, val label: String)

/**
 * The keys here are the values handed to onSelect, and the second strings are the shown labels.
 */
fun dashboardFilterChips(): List<FilterChipItem> = listOf(
    FilterChipItem("all", "Semua"),
    FilterChipItem("waiting", "Menunggu Persetujuan"),
    FilterChipItem("approved", "Disetujui"),
    FilterChipItem("ongoing", "Berjalan")
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArmadaFilterChip(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    trailingIcon: (@Composable () -> Unit)? = null
) {
    /**
     * Read once, so every colour below comes from the current theme.
     */
    val colorScheme = MaterialTheme.colorScheme

    FilterChip(
        selected = selected,
        onClick = onClick,
        label = {
            Text(
                text = label,
                maxLines = 1,
                style = MaterialTheme.typography.labelLarge
            )
        },
        modifier = modifier,
        leadingIcon = null,
        trailingIcon = trailingIcon,
        colors = FilterChipDefaults.filterChipColors(
            containerColor = colorScheme.surface,
            labelColor = colorScheme.onSurfaceVariant,
            iconColor = colorScheme.onSurfaceVariant,
            selectedContainerColor = colorScheme.primaryContainer,
            selectedLabelColor = colorScheme.primary,
            selectedTrailingIconColor = colorScheme.primary
        ),
        border = BorderStroke(
            width = 1.dp,
            color = if (selected) {
                // A selected chip hides its outline and relies on the primaryContainer fill
                // instead.
                Color.Transparent
            } else {
                colorScheme.outlineVariant
            }
        ),
        shape = CircleShape
    )
}

@Composable
fun FilterChipRow(
    items: List<FilterChipItem>,
    selectedKey: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Scroll is applied before padding, so the 16 dp inset scrolls along with the chips.
    Row(
        modifier = modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // If no key matches selectedKey, no chip is selected. Duplicate keys select every matching
        // chip.
        items.forEachIndexed { index, item ->
            val selected = item.key == selectedKey
            ArmadaFilterChip(
                selected = selected,
                onClick = { onSelect(item.key) },
                label = item.label
            )
            // Spacers go only between chips, so three items get two 8 dp gaps and an empty list
            // draws nothing.
            if (index != items.lastIndex) {
                Spacer(modifier = Modifier.width(8.dp))
            }
        }
    }
}
