/*
 * Shows a modal bottom sheet with a Material 3 date range picker and reports the chosen days as
 * UTC calendar epoch milliseconds. The picker state is seeded from the initial start and end. The
 * headline is rebuilt from the live selection through pickedRangeLabel, which formats each day in
 * UTC via formatUtcDay. Both buttons hide the sheet through hideThen and run their callback only
 * after the hide coroutine completes. Apply stays disabled until a start day exists, and it treats
 * a missing end as a one-day range.
 */
package com.qualevio.armada.ui.screens.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualevio.armada.ui.components.ArmadaButton
import com.qualevio.armada.ui.components.ArmadaOutlinedButton
import com.qualevio.armada.ui.components.ArmadaSheet
import com.qualevio.armada.ui.components.MonthShort
import com.qualevio.armada.ui.components.sheetTitleStyle
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// DateRangePicker memakai epoch-ms kalender UTC, jadi tanggal diformat dalam zona UTC.
private val UtcZone: TimeZone = TimeZone.getTimeZone("UTC")

/**
 * Reads the day, month and year in UTC so the label matches the picker's UTC-based dates. For
 * example, ms = 0 gives "1 " plus MonthShort[0] plus " 1970".
 */
private fun formatUtcDay(ms: Long): String {
    val c = Calendar.getInstance(UtcZone).apply { timeInMillis = ms }
    // Calendar.MONTH is zero-based, so the index into MonthShort runs from 0 to 11.
    return "${c.get(Calendar.DAY_OF_MONTH)} ${MonthShort[c.get(Calendar.MONTH)]} ${c.get(Calendar.YEAR)}"
}

/**
 * Picks the label from how far the selection has got: no start, start only, both on the same day,
 * or two different days.
 */
fun pickedRangeLabel(startUtcMillis: Long?, endUtcMillis: Long?): String = when {
    startUtcMillis == null -> "Pilih tanggal awal"
    endUtcMillis == null -> "${formatUtcDay(startUtcMillis)} – pilih tanggal akhir"
    // Compares formatted days rather than raw millis, so two timestamps on the same UTC day
    // collapse to a single date instead of showing "X – X".
    formatUtcDay(startUtcMillis) == formatUtcDay(endUtcMillis) -> formatUtcDay(startUtcMillis)
    else -> "${formatUtcDay(startUtcMillis)} – ${formatUtcDay(endUtcMillis)}"
}

/**
 * Sheet pemilih rentang tanggal berbasis M3 DateRangePicker. Mengembalikan epoch-ms
 * kalender UTC dari tanggal awal dan akhir yang dipilih.
 */
@Composable
fun HistoryDateRangeSheet(
    initialStartUtcMillis: Long?,
    initialEndUtcMillis: Long?,
    onApply: (Long, Long) -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // The initial values only seed the state when it is first created. After that, the selection
    // lives in the picker state.
    val state = rememberDateRangePickerState(initialStartUtcMillis, initialEndUtcMillis)
    // Skipping the partially expanded stage makes the sheet open straight to its full 90% height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()

    // Reading the selection during composition makes this composable recompose when the user taps
    // a day. That keeps the headline and the Apply button's enabled flag current.
    val start = state.selectedStartDateMillis

    ArmadaSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.90f)
                .navigationBarsPadding(),
        ) {
            Text(
                "Pilih Rentang Tanggal",
                style = sheetTitleStyle(),
                modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 4.dp),
            )
            // weight(1f) gives the picker whatever height the title and button row leave, so the
            // buttons stay on screen. With the mode toggle off, only calendar selection is
            // offered.
            DateRangePicker(
                state = state,
                modifier = Modifier.weight(1f),
                title = null,
                headline = {
                    Text(
                        pickedRangeLabel(start, state.selectedEndDateMillis),
                        style = MaterialTheme.typography.titleMedium,
                        color = cs.primary,
                        modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 12.dp),
                    )
                },
                showModeToggle = false,
                colors = DatePickerDefaults.colors(
                    containerColor = cs.surface,
                    selectedDayContentColor = cs.onPrimary,
                    selectedDayContainerColor = cs.primary,
                    dayInSelectionRangeContainerColor = cs.primaryContainer,
                    dayInSelectionRangeContentColor = cs.onPrimaryContainer,
                    todayDateBorderColor = cs.primary,
                    todayContentColor = cs.primary,
                ),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 24.dp, end = 24.dp, top = 8.dp, bottom = 16.dp),
            ) {
                ArmadaOutlinedButton(onClick = { hideThen(scope, sheetState, onDismiss) }, modifier = Modifier.weight(1f)) {
                    Text("Batal")
                }
                ArmadaButton(
                    enabled = start != null,
                    onClick = {
                        start?.let { s ->
                            // Hari akhir belum dipilih → anggap sehari (end = start).
                            val e = state.selectedEndDateMillis ?: s
                            // For example, with start s chosen and no end, this calls onApply(s,
                            // s), so the range covers a single day.
                            hideThen(scope, sheetState) { onApply(s, e) }
                        }
                    },
                    modifier = Modifier.weight(1f),
                ) {
                    Text("Terapkan")
                }
            }
        }
    }
}

private fun hideThen(scope: CoroutineScope, sheetState: SheetState, then: () -> Unit) {
    // invokeOnCompletion fires when the launched job finishes, whether it finished normally or was
    // cancelled. The callback therefore runs once the hide animation has ended, or once it has
    // been cut short.
    scope.launch { sheetState.hide() }.invokeOnCompletion { then() }
}
