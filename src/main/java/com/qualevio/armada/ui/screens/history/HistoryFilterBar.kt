/*
 * Builds the history screen's filter UI: a chip bar showing the current filters, plus the bottom
 * sheets that change them. The bar only reads a HistoryFilters value and forwards taps to caller
 * callbacks, so the caller owns opening sheets and updating state. Each sheet wraps
 * FilterBottomSheet, which hands its content a dismiss action that animates the sheet closed
 * before calling the caller's onDismiss. Option rows call the select callback first and dismiss
 * second. historyBannerText formats the shown-versus-total count for a results banner.
 */
package com.qualevio.armada.ui.screens.history

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.qualevio.armada.ui.components.ArmadaFilterChip
import com.qualevio.armada.ui.components.ArmadaSheet
import com.qualevio.armada.ui.components.sheetTitleStyle
import com.qualevio.armada.ui.screens.dashboard.isVisibleToDriver
import com.qualevio.armada.ui.theme.driverStatusVisual
import com.qualevio.armada.ui.theme.statusVisual

import kotlinx.coroutines.launch

/** Lowercase status values offered by the status filter. */
val HISTORY_STATUS_OPTIONS = listOf(
    "completed",
    "declined",
    "cancelled",
    "ongoing",
    "approved",
)

/** Status options exposed by the filter sheet for the current [driverView]. */
fun historyStatusOptions(driverView: Boolean): List<String> =
    if (driverView) HISTORY_STATUS_OPTIONS.filter { isVisibleToDriver(it) }
    else HISTORY_STATUS_OPTIONS

/** Display label for a status, via the role-appropriate badge mapping. */
private fun historyStatusLabel(value: String, driverView: Boolean): String =
    if (driverView) driverStatusVisual(value).label else statusVisual(value).label

/**
 * Stateless bar: every label and active flag is derived from filters and dateLabel on each
 * recomposition. The status label uses the driver or standard badge mapping depending on
 * driverView.
 */
@Composable
fun HistoryFilterBar(
    filters: HistoryFilters,
    dateLabel: String,
    onStatusClick: () -> Unit,
    onDateClick: () -> Unit,
    onOriginClick: () -> Unit,
    onDestinationClick: () -> Unit,
    onReset: () -> Unit,
    modifier: Modifier = Modifier,
    driverView: Boolean = false,
) {
    // Outer row holds the optional reset chip on the left and a scrollable strip of the four
    // dropdown chips on the right.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The reset chip is composed only while filters.isActive, and it fades and expands in
        // width. The chip strip therefore shifts right when any filter becomes active.
        AnimatedVisibility(
            visible = filters.isActive,
            enter = fadeIn() + expandHorizontally(),
            exit = fadeOut() + shrinkHorizontally(),
        ) {
            AssistChip(
                onClick = onReset,
                label = { Text("Reset filter") },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Rounded.Close,
                        contentDescription = "Reset filter",
                        modifier = Modifier.size(14.dp),
                    )
                },
                colors = AssistChipDefaults.assistChipColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    labelColor = MaterialTheme.colorScheme.onPrimary,
                    leadingIconContentColor = MaterialTheme.colorScheme.onPrimary,
                ),
                shape = CircleShape,
                border = null,
                modifier = Modifier.padding(end = 8.dp),
            )
        }

        // weight(1f) gives this strip whatever width the reset chip leaves. The horizontal scroll
        // lets the four chips overflow instead of being squeezed.
        Row(
            modifier = Modifier
                .weight(1f)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Active only for a non-null, non-blank status; null gives an inactive "Status" chip.
            val statusActive = filters.status?.isNotBlank() == true
            val statusLabel = filters.status?.let { historyStatusLabel(it, driverView) } ?: "Status"
            DropdownChip(label = statusLabel, active = statusActive, onClick = onStatusClick)
            Spacer(Modifier.width(8.dp))
            // The date chip's text comes from the caller; only its highlighted state is computed
            // here.
            DropdownChip(label = dateLabel, active = filters.hasDateFilter, onClick = onDateClick)
            Spacer(Modifier.width(8.dp))
            val originActive = filters.origin?.isNotBlank() == true
            // Blank and null origins both fall back to the plain label, so an origin of "X" shows
            // "Asal: X" while "" or null shows "Asal". The destination chip below follows the same
            // rule.
            val originLabel = filters.origin?.takeIf { it.isNotBlank() }?.let { "Asal: $it" } ?: "Asal"
            DropdownChip(label = originLabel, active = originActive, onClick = onOriginClick)
            Spacer(Modifier.width(8.dp))
            val destinationActive = filters.destination?.isNotBlank() == true
            val destinationLabel = filters.destination?.takeIf { it.isNotBlank() }?.let { "Tujuan: $it" } ?: "Tujuan"
            DropdownChip(label = destinationLabel, active = destinationActive, onClick = onDestinationClick)
        }
    }
}

/**
 * Filter chip with a drop-down arrow; the arrow has no content description because the label
 * carries the meaning.
 */
@Composable
private fun DropdownChip(
    label: String,
    active: Boolean,
    onClick: () -> Unit,
) {
    ArmadaFilterChip(
        selected = active,
        onClick = onClick,
        label = label,
        trailingIcon = {
            Icon(
                imageVector = Icons.Rounded.ArrowDropDown,
                contentDescription = null,
            )
        },
    )
}

// region Filter bottom sheets

/** Shared modal bottom sheet shell for the filter sheets. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FilterBottomSheet(
    modifier: Modifier = Modifier,
    title: String,
    onDismiss: () -> Unit,
    sheetState: SheetState = rememberModalBottomSheetState(),
    content: @Composable ColumnScope.(dismiss: () -> Unit) -> Unit,
) {
    // The scope belongs to this composition, so a pending hide is cancelled if the sheet leaves
    // the composition.
    val scope = rememberCoroutineScope()
    // Hides the sheet with its animation before notifying the caller.
    val dismiss: () -> Unit = remember(scope, sheetState, onDismiss) {
        { scope.launch { sheetState.hide() }.invokeOnCompletion { onDismiss() } }
    }

    // A swipe or scrim dismissal calls onDismiss directly, while option rows go through the
    // animated dismiss above.
    ArmadaSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState,
    ) {
        Text(
            text = title,
            style = sheetTitleStyle(),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )

        // Content gets the animated dismiss so a row can close the sheet after making its choice.
        content(dismiss)

        Spacer(Modifier.size(16.dp))
    }
}

/** A single selectable option row with optional supporting and trailing text. */
@Composable
private fun OptionRow(
    label: String,
    selected: Boolean,
    supporting: String? = null,
    trailing: String? = null,
    onClick: () -> Unit,
) {
    // The radio button has a null onClick, so the whole row's clickable handles every tap. Null
    // supporting or trailing text passes a null slot, and ListItem leaves that area empty.
    ListItem(
        headlineContent = { Text(label) },
        supportingContent = supporting?.let { s -> { Text(s) } },
        leadingContent = {
            RadioButton(
                selected = selected,
                onClick = null,
            )
        },
        trailingContent = trailing?.let { t ->
            { Text(t, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/** One location option row; the count shows as trailing text, as in the "all" row. */
private class LocationOptionItem(
    private val items: List<String>,
    private val selected: String?,
    private val countFor: (String) -> Int,
    private val onSelect: (String) -> Unit,
    private val dismiss: () -> Unit,
) {
    /**
     * Invoke operator so an instance can be called like a composable for one lazy list index.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val value = items[index]
        // Case-insensitive match, so a selected "abc" marks the "ABC" row; a null selection
        // matches no row.
        val isSelected = selected.equals(value, ignoreCase = true)
        // Keyed on the value and callbacks, so each row keeps one click lambda across
        // recompositions. The click reports the value first, then starts the animated close.
        val onClick = remember(onSelect, value, dismiss) {
            {
                onSelect(value)
                dismiss()
            }
        }
        OptionRow(
            label = value,
            selected = isSelected,
            trailing = countFor(value).toString(),
            onClick = onClick,
        )
    }
}

/**
 * The sheet always opens fully expanded. The first row clears the status filter by passing null,
 * and countFor(null) supplies its total.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StatusFilterSheet(
    selected: String?,
    countFor: (String?) -> Int,
    onSelect: (String?) -> Unit,
    onDismiss: () -> Unit,
    driverView: Boolean = false,
) {
    FilterBottomSheet(
        title = "Filter Status",
        onDismiss = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) { dismiss ->
        OptionRow(
            label = "Semua status",
            selected = selected == null,
            trailing = countFor(null).toString(),
            onClick = remember(onSelect, dismiss) { { onSelect(null); dismiss() } },
        )
        // Driver view offers only the statuses isVisibleToDriver accepts; each row's trailing
        // number is countFor for that status.
        historyStatusOptions(driverView).forEach { status ->
            OptionRow(
                label = historyStatusLabel(status, driverView),
                selected = selected.equals(status, ignoreCase = true),
                trailing = countFor(status).toString(),
                onClick = remember(onSelect, status, dismiss) { { onSelect(status); dismiss() } },
            )
        }
    }
}

/**
 * Lists caller-supplied locations in a lazy column. weight(1f, fill = false) lets a long list
 * scroll inside the sheet without stretching a short one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocationFilterSheet(
    title: String,
    allLabel: String,
    options: List<String>,
    selected: String?,
    countFor: (String?) -> Int,
    onSelect: (String?) -> Unit,
    onDismiss: () -> Unit,
) {
    FilterBottomSheet(
        title = title,
        onDismiss = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) { dismiss ->

        LazyColumn(modifier = Modifier.weight(1f, fill = false)) {
            // Unlike the status sheet, the "all" row counts as selected for a blank selection as
            // well as for null.
            item {
                OptionRow(
                    label = allLabel,
                    selected = selected.isNullOrBlank(),
                    trailing = countFor(null).toString(),
                    onClick = remember(onSelect, dismiss) { { onSelect(null); dismiss() } },
                )
            }
            // Each option string is its item key, and LazyColumn requires unique keys, so options
            // must not contain duplicates. A new LocationOptionItem is built for each item it
            // composes.
            items(options.size, key = { options[it] }) { index ->
                LocationOptionItem(options, selected, countFor, onSelect, dismiss)(this, index)
            }
        }
    }
}

/**
 * Uses the default sheet state, unlike the status and location sheets. Exactly one row is marked
 * selected for any filters value, assuming hasDateFilter is true whenever datePreset is set.
 */
@Composable
fun DateFilterSheet(
    filters: HistoryFilters,
    customRangeLabel: String?,
    onSelectAll: () -> Unit,
    onSelectPreset: (DatePreset) -> Unit,
    onPickCustom: () -> Unit,
    onDismiss: () -> Unit,
) {
    FilterBottomSheet(
        title = "Filter Tanggal",
        onDismiss = onDismiss,
    ) { dismiss ->
        OptionRow(
            label = "Semua tanggal",
            selected = !filters.hasDateFilter,
            onClick = remember(onSelectAll, dismiss) { { onSelectAll(); dismiss() } },
        )
        // One row per DatePreset entry, in declaration order, matched by identity against
        // filters.datePreset.
        DatePreset.entries.forEach { preset ->
            OptionRow(
                label = preset.label,
                selected = filters.datePreset == preset,
                onClick = remember(onSelectPreset, preset, dismiss) { { onSelectPreset(preset); dismiss() } },
            )
        }
        // A date filter with no preset is treated as a custom range. The row then shows
        // customRangeLabel, or no supporting text if that label is null.
        val customSelected = filters.datePreset == null && filters.hasDateFilter
        OptionRow(
            label = "Pilih tanggal sendiri",
            selected = customSelected,
            supporting = if (customSelected) customRangeLabel else "Rentang tanggal kustom",
            onClick = remember(onPickCustom, dismiss) { { onPickCustom(); dismiss() } },
        )
    }
}
// endregion

fun historyBannerText(shown: Int, total: Int): AnnotatedString =
    buildAnnotatedString {
        // Zero matches switches to the no-results sentence. For example, shown 0 and total 12
        // reads "Tidak ada data yang cocok dengan filter (dari 12 data)" with 12 in bold.
        if (shown == 0) {
            append("Tidak ada data yang cocok dengan filter (dari ")
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("$total") }
            append(" data)")
        } else {
            // For example, shown 3 and total 12 gives "Menampilkan 3 dari 12 data" with both
            // numbers bold.
            append("Menampilkan ")
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("$shown") }
            append(" dari ")
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("$total") }
            append(" data")
        }
    }
