/*
 * A controlled search bar whose text lives in the caller. Every edit, and the clear button's empty
 * string, goes out through onQueryChange. The back arrow only calls onClose. Focus is requested
 * once when the bar enters composition.
 */
package com.qualevio.armada.ui.screens.history

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

/**
 * Search field that stands in for the history header while searching. The query matches plate,
 * approval number and SE number (applyHistoryFilters); onClose leaves search mode.
 */
@Composable
fun HistorySearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    onClose: () -> Unit,
) {
    // Remembered so that the field's modifier and the effect refer to the same requester across
    // recompositions.
    val focusRequester = remember { FocusRequester() }
    // The field takes focus when the bar opens, so the keyboard comes up at once.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onClose) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Tutup pencarian")
        }
        // The weight lets the field fill the row beside the arrow. The requester is attached
        // during composition, before the focus effect runs.
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .weight(1f)
                .focusRequester(focusRequester),
            placeholder = { Text("Cari plat, no. approval, no. SE") },
            singleLine = true,
            trailingIcon = {
                if (query.isNotEmpty()) {
                    // The clear button appears only while there is text. It empties the query
                    // through the same callback as typing.
                    IconButton(onClick = { onQueryChange("") }) {
                        Icon(Icons.Filled.Close, contentDescription = "Hapus")
                    }
                }
            },
        )
    }
}
