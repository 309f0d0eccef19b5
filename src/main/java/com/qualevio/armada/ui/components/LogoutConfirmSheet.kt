/*
 * Shows a confirmation sheet for signing out, with a warning block on error-container colors and
 * two full-width buttons. Each button hides the sheet in a coroutine from the remembered scope and
 * calls its callback only once that job has ended. Because of this, the caller receives the
 * callback after the closing animation rather than during it. A dismiss request raised by
 * ArmadaSheet itself is passed straight to onDismiss, without this hide step.
 */
package com.qualevio.armada.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Bottom sheet konfirmasi logout.
 *
 * Sheet disembunyikan dulu sebelum [onConfirm] atau [onDismiss] dipanggil.
 */
@Composable
fun LogoutConfirmSheet(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Skipping the partially expanded state makes the sheet open at full height and hide in one
    // step.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // hide() suspends, so it needs a scope that lives as long as this composition.
    val scope = rememberCoroutineScope()

    ArmadaSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            SheetHero(
                icon = Icons.AutoMirrored.Filled.Logout,
                title = "Keluar dari akun?",
                body = "Apakah Anda yakin ingin keluar dari akun ini?",
                container = MaterialTheme.colorScheme.errorContainer,
                onContainer = MaterialTheme.colorScheme.onErrorContainer,
            )
            // invokeOnCompletion runs when the hide job ends, even if it was cancelled, so
            // onConfirm is still called when the animation is interrupted.
            ArmadaButton(
                onClick = { scope.launch { sheetState.hide() }.invokeOnCompletion { onConfirm() } },
                modifier = Modifier.fillMaxWidth(),
                colors = destructiveButtonColors(),
            ) {
                Text("Keluar")
            }
            ArmadaOutlinedButton(
                onClick = { scope.launch { sheetState.hide() }.invokeOnCompletion { onDismiss() } },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Batal")
            }
        }
    }
}
