/*
 * A login form with the field text and a password-visibility toggle held in saveable local state.
 * Submitting raises a local flag and calls the view model's login. One effect watches that flag
 * together with the success, role and error fields of the shared state, and either navigates with
 * the role or resets the flag. Typing clears a shown error, and the inputs and button are disabled
 * while a login is loading.
 */
package com.qualevio.armada.ui.screens.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.qualevio.armada.R
import com.qualevio.armada.ui.components.ArmadaButton

/**
 * Username/password form. The view model is shared with the navigation graph, which calls its
 * logout(); [onLoginSuccess] gets the role of a login made on this screen.
 */
@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onLoginSuccess: (role: String) -> Unit,
) {
    // The shared state is read for loading, error, success and role.
    val uiState by viewModel.uiState.collectAsState()
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Toggled by the trailing icon, and it decides whether the password is masked.
    var passwordVisible by rememberSaveable { mutableStateOf(false) }
    // After a logout the shared state can still say isSuccess (the reset runs after the session
    // is cleared), so only a success that follows a submit from this screen navigates on. A
    // refused submit (an error) ends the attempt, so a stale success never counts.
    var submitted by rememberSaveable { mutableStateOf(false) }
    val currentOnLoginSuccess by rememberUpdatedState(onLoginSuccess)

    // The effect reruns whenever the flag or any watched field changes. With an error, the flag
    // resets. With submitted, isSuccess and role "driver", the flag resets and "driver" is passed
    // on. With isSuccess but no submit from here, nothing happens. With a null role, it waits.
    LaunchedEffect(submitted, uiState.isSuccess, uiState.userRole, uiState.error) {
        val role = uiState.userRole
        if (uiState.error != null) {
            submitted = false
        } else if (submitted && uiState.isSuccess && role != null) {
            // The flag is cleared before navigating, so a later rerun while this screen is still
            // composed cannot navigate a second time.
            submitted = false
            currentOnLoginSuccess(role)
        }
    }

    // Both the button and the keyboard Done action call this. While a login is loading it does
    // nothing. The flag is set before login is called, so it is already true when success arrives.
    val submit = {
        if (!uiState.isLoading) {
            submitted = true
            viewModel.login(username, password)
        }
    }
    // Editing a field hides the previous error.
    fun edited() {
        // The view model is called only when an error is showing, not on every keystroke.
        if (uiState.error != null) viewModel.clearError()
    }

    // Scrolling together with imePadding keeps the lower fields and the button reachable when the
    // keyboard is open.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(horizontal = 24.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
    ) {
        // The logo has no content description, so accessibility services skip it.
        Image(
            painter = painterResource(R.drawable.qualevio_logo),
            contentDescription = null,
            modifier = Modifier.size(96.dp),
        )
        Text(text = "Selamat datang", style = MaterialTheme.typography.headlineSmall)
        Text(
            text = "Masuk dengan akun Armada Anda",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The Next action moves focus on to the password field.
        OutlinedTextField(
            value = username,
            onValueChange = { username = it; edited() },
            label = { Text("Username") },
            singleLine = true,
            enabled = !uiState.isLoading,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            modifier = Modifier.fillMaxWidth(),
        )
        // The password is masked unless visibility is on. Done submits through the same guarded
        // function as the button.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it; edited() },
            label = { Text("Password") },
            singleLine = true,
            enabled = !uiState.isLoading,
            visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { submit() }),
            trailingIcon = {
                IconButton(onClick = { passwordVisible = !passwordVisible }) {
                    // The icon shows the action a tap will take, with a matching description.
                    Icon(
                        imageVector = if (passwordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = if (passwordVisible) "Sembunyikan password" else "Tampilkan password",
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        // Shown until the user edits a field or a new result replaces it.
        uiState.error?.let { error ->
            Text(
                text = error,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // While loading, the button is disabled and shows a small spinner in place of its label.
        ArmadaButton(
            onClick = submit,
            enabled = !uiState.isLoading,
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (uiState.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp,
                    color = MaterialTheme.colorScheme.onPrimary,
                )
            } else {
                Text("Masuk")
            }
        }
    }
}
