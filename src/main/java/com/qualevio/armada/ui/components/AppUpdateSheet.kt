/*
 * Shows a bottom sheet when the update view model reports a required or optional app update, and
 * opens the download page in an external app. AppUpdateHandler re-checks on resume, collects the
 * update state and draws nothing while the route is null or the Splash route. A Required state
 * gets a sheet that cannot be hidden, swiped away or skipped with back. An Optional state gets a
 * dismissable sheet whose "Later" action passes the offered version code to the view model.
 */
package com.qualevio.armada.ui.components

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.qualevio.armada.BuildConfig
import com.qualevio.armada.data.update.AppVersionInfo
import com.qualevio.armada.data.update.UpdateState
import com.qualevio.armada.data.update.downloadUrlOrDefault
import com.qualevio.armada.ui.navigation.Screen

/**
 * Pantau pembaruan aplikasi dan, bila ada, tampilkan sheet pembaruan (opsional: boleh ditunda).
 * Tidak aktif saat rute belum diketahui atau di layar Splash.
 *
 * Memeriksa ulang setiap kali aplikasi kembali ke depan via [RefreshOnResume].
 */
@Composable
fun AppUpdateHandler(
    currentRoute: String?,
    viewModel: AppUpdateViewModel = hiltViewModel()
) {
    // Placed before the early returns, so the resume refresh and the state collection also run
    // while the route is unknown or on Splash.
    RefreshOnResume { viewModel.refresh() }
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val route = currentRoute ?: return
    if (route == Screen.Splash.route) {
        return
    }
    // Both update states open the same download URL; only Optional wires a real Later action.
    when (val s = state) {
        is UpdateState.Required -> AppUpdateSheet(
            info = s.info,
            required = true,
            onUpdate = { context.openLanding(s.info) },
            onLater = {} // tidak ada efek: wajib tidak bisa ditutup (dan tombol "Nanti"-nya sudah disembunyikan)
        )
        is UpdateState.Optional -> AppUpdateSheet(
            info = s.info,
            required = false,
            onUpdate = { context.openLanding(s.info) },
            onLater = { viewModel.dismissOptional(s.info.latestVersionCode) }
        )
        // No update pending: nothing is drawn.
        UpdateState.None -> Unit
    }
}

/**
 * Builds an ACTION_VIEW intent from downloadUrlOrDefault. FLAG_ACTIVITY_NEW_TASK lets the launch
 * work when the receiver is not an Activity. If no app can handle the link, the exception is
 * swallowed and the sheet stays on screen.
 */
private fun Context.openLanding(info: AppVersionInfo) {
    try {
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrlOrDefault()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    } catch (_: ActivityNotFoundException) {
        // Tidak ada aplikasi yang bisa membuka tautan; abaikan.
    }
}

/**
 * Sheet pembaruan (wajib maupun opsional). [required] = true → interaksi di luar sheet diblokir
 * (non-dismissable), aksi belakang sistem dinetralkan, tombol "Nanti" disembunyikan.
 */
@Composable
fun AppUpdateSheet(
    info: AppVersionInfo,
    required: Boolean,
    onUpdate: () -> Unit,
    onLater: () -> Unit
) {
    if (required) {
        // Blokir tombol kembali sistem agar pembaruan wajib tidak bisa dilewati.
        BackHandler {}
    }
    // Opens fully expanded. For a required sheet, any move to Hidden is rejected: a swipe-down
    // returns false and the sheet stays. An optional sheet accepts every change.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { newValue ->
            // Pembaruan wajib tidak boleh ditutup; opsional boleh ditutup seperti biasa.
            !required || newValue != SheetValue.Hidden
        }
    )
    // For example, "2.3" becomes "v2.3", while a null or blank name becomes null. The required
    // body then omits the bracketed version, and the optional body says "terbaru".
    val versionLabel = info.latestVersionName?.takeIf { it.isNotBlank() }?.let { "v$it" }
    // A required sheet is guarded three ways: no outside dismissal or drag handle here, the Hidden
    // veto in sheetState, and the empty BackHandler. Even if a dismiss request arrives, onLater
    // runs only for optional sheets.
    ArmadaSheet(
        onDismissRequest = { if (!required) onLater() },
        sheetState = sheetState,
        isDismissable = !required,
        showDragHandle = !required
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The required text names the installed BuildConfig.VERSION_NAME beside the latest
            // version, so the user can compare the two.
            SheetHero(
                icon = Icons.Default.SystemUpdate,
                title = if (required) "Perbarui Aplikasi Dulu" else "Ada Versi Baru",
                body = if (required) {
                    "Versi aplikasi ini (v${BuildConfig.VERSION_NAME}) sudah tidak bisa dipakai. " +
                        "Unduh versi terbaru${versionLabel?.let { " ($it)" } ?: ""} dari halaman " +
                        "Armada, lalu pasang di atas aplikasi ini. Data Anda tetap aman."
                } else {
                    "Versi ${versionLabel ?: "terbaru"} sudah tersedia. Perbarui supaya dapat " +
                        "perbaikan terbaru."
                },
                container = MaterialTheme.colorScheme.primaryContainer,
                onContainer = MaterialTheme.colorScheme.onPrimaryContainer
            )
            ArmadaButton(onClick = onUpdate, modifier = Modifier.fillMaxWidth()) {
                Icon(
                    Icons.AutoMirrored.Filled.OpenInNew,
                    null,
                    Modifier.size(ButtonDefaults.IconSize)
                )
                Spacer(Modifier.width(ButtonDefaults.IconSpacing))
                Text("Buka Halaman Unduh")
            }
            // The download button is the only action on a required sheet.
            if (!required) {
                ArmadaOutlinedButton(onClick = onLater, modifier = Modifier.fillMaxWidth()) {
                    Text("Nanti")
                }
            }
        }
    }
}
