package com.qualevio.armada.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class LocationOptionItem(
    private val items: List<String>,
    private val selected: String?,
    private val countFor: (String) -> Int,
    private val onSelect: (String) -> Unit,
    private val dismiss: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val value = items[index]
        // Case-insensitive match. A null selection never matches, so no row is highlighted.
        val isSelected = selected.equals(value, ignoreCase = true)
        // Keeps the same click lambda across recompositions until one of these inputs changes.
        val onClick = remember(onSelect, value, dismiss) {
            {
                // The selection is reported before the sheet is dismissed.
                onSelect(value)
                dismiss()
            }
        }
        OptionRow(
            text = value,
            isSelected = isSelected,
            subtitle = countFor(value).toString(),
            onClick = onClick,
        )
    }
}
