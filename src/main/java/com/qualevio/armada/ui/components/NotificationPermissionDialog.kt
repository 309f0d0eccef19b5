package com.qualevio.armada.ui.components

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.ContextCompat

/**
 * On Android 13+ asks once per launch for POST_NOTIFICATIONS, after a dialog that says why.
 * Does nothing on older versions or once the permission is granted.
 */
@Composable
fun NotificationPermissionRequester() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
    val context = LocalContext.current
    // Answered (either way) in this launch: the dialog does not come back until the next one.
    var handled by rememberSaveable { mutableStateOf(false) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        handled = true
    }
    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
        PackageManager.PERMISSION_GRANTED
    if (granted || handled) return

    AlertDialog(
        onDismissRequest = { handled = true },
        title = {
            Text(
                text = "Izin Notifikasi Dibutuhkan",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        },
        text = {
            Text(
                text = "Aplikasi Armada Logistics membutuhkan izin notifikasi agar Anda dapat menerima pembaruan status armada, persetujuan trip dari PIC, dan penugasan supir secara langsung di perangkat ini.",
                style = MaterialTheme.typography.bodyMedium,
            )
        },
        confirmButton = {
            Button(onClick = {
                handled = true
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }) {
                Text("Izinkan Notifikasi")
            }
        },
        dismissButton = {
            TextButton(onClick = { handled = true }) {
                Text("Nanti Saja")
            }
        },
    )
}
