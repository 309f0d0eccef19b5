/*
 * Shows a bottom sheet with three masked password fields, an error line and save and cancel
 * buttons. All of it is driven by ChangePasswordViewModel's uiState. Each keystroke goes to the
 * view model and comes back through uiState, so the fields hold no state of their own. Saving
 * hands onConfirm to the view model as its logout callback. Cancelling animates the sheet away
 * before onDismiss runs.
 */
package com.qualevio.armada.ui.screens.profile.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.qualevio.armada.ui.components.ArmadaButton
import com.qualevio.armada.ui.components.ArmadaOutlinedButton
import com.qualevio.armada.ui.components.ArmadaSheet
import com.qualevio.armada.ui.components.sheetTitleStyle
import com.qualevio.armada.ui.screens.profile.ChangePasswordViewModel
import kotlinx.coroutines.launch

/**
 * Sheet for changing the password (old, new, confirmation). The checks and the request are the
 * view model's; after a successful change the session is gone and [onConfirm] runs so the caller
 * logs out.
 */
@Composable
fun ChangePasswordSheet(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    viewModel: ChangePasswordViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    // skipPartiallyExpanded opens the sheet fully, with no half-height stop that could hide the
    // lower fields and buttons.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // This scope runs the hide animation; invokeOnCompletion on its job calls onDismiss once the
    // animation ends or is cancelled.
    val scope = rememberCoroutineScope()

    ArmadaSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Ganti Password", style = sheetTitleStyle())
            Text(
                "Setelah password diganti, Anda akan keluar dan perlu login kembali.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Controlled fields: the text shown is always uiState's, so input only appears once
            // the view model has taken it.
            PasswordField("Password saat ini", uiState.oldPassword, viewModel::onOldPasswordChange)
            PasswordField("Password baru", uiState.newPassword, viewModel::onNewPasswordChange)
            PasswordField("Konfirmasi password baru", uiState.confirmPassword, viewModel::onConfirmPasswordChange)
            // A null error shows no line; the message text comes from the view model as is.
            uiState.error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }
            // Both buttons are disabled while isSubmitting, so a second submit or a cancel cannot
            // start mid-request.
            ArmadaButton(
                onClick = { viewModel.submit(onLoggedOut = onConfirm) },
                enabled = !uiState.isSubmitting,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The spinner takes the label's place inside the button, so the button keeps its
                // position while busy.
                if (uiState.isSubmitting) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    Text("Simpan Password")
                }
            }
            // Hides the sheet first, then tells the caller, as the logout sheet does.
            ArmadaOutlinedButton(
                onClick = { scope.launch { sheetState.hide() }.invokeOnCompletion { onDismiss() } },
                enabled = !uiState.isSubmitting,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = "Batal")
            }
        }
    }
}

/**
 * Single-line field whose text is masked and which asks the keyboard for password input; it is
 * shared by all three entries.
 */
@Composable
private fun PasswordField(label: String, value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        modifier = Modifier.fillMaxWidth(),
    )
}
