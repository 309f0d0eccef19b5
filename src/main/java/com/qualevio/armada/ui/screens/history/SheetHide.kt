/*
 * Hides the given sheet, suspending until the hide call returns.
 */
package com.qualevio.armada.ui.screens.history

import androidx.compose.material3.SheetState

private suspend fun hideSheet(sheetState: SheetState) {
    sheetState.hide()
}
