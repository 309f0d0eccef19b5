/*
 * Shows one trip's Surat Jalan numbers and scans, lets staff edit them as a draft, save them, and
 * finalize the administration. The view model owns all editable state; the screen only forwards
 * edits and reads flags such as allowed, editable, completed, canCorrectFinal and
 * pendingOperation. Scans arrive from a document picker handed to uploadPickedDocuments, or from
 * the camera. For the camera, launchCamera records a cache file path before launching, and the
 * camera callback reads that path back to copy the photo into files storage and pass it to
 * addUploads. Remote scans are drawn through privateScanUrl and AdminScanPreview, which
 * FinalAdminDocuments reuses for read-only display.
 */
package com.qualevio.armada.ui.screens.administration

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import coil3.compose.AsyncImage
import com.qualevio.armada.data.model.AdminDocuments
import com.qualevio.armada.di.NetworkModule
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TripCompletionDetailScreen(
    tripId: Int,
    onNavigateBack: () -> Unit,
    onNavigateToTrip: (Int) -> Unit,
    viewModel: TripCompletionDetailViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen on every new uiState value, so each flag read below
    // reflects the view model's latest state.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // uploading is screen-local and held with plain remember, not saved. Together with
    // state.saving it disables reload, upload and save while picked files are being processed.
    var uploading by remember { mutableStateOf(false) }
    var confirmFinalize by remember { mutableStateOf(false) }
    // The path must outlive the camera app's activity, because this activity can be recreated
    // while the camera is in front. rememberSaveable keeps it across that, and keying on tripId
    // starts it empty for a different trip.
    var cameraPath by rememberSaveable(tripId) { mutableStateOf<String?>(null) }
    // Runs on the first resume and again on every return from the picker, the camera, the
    // permission dialog or another app, so the view model reloads the trip each time.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.load(tripId) }
    // uploading is set before the coroutine starts, so the progress bar appears at once. The
    // lambda passed to uploadPickedDocuments is the only route by which it can be changed
    // afterwards.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments()
    ) { uris ->
        uploading = true
        // rememberCoroutineScope is cancelled when this screen leaves composition, which also ends
        // any upload still running in it.
        scope.launch {
            uploadPickedDocuments(viewModel, uris, context) { uploading = it }
        }
    }
    val camera = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { saved ->
        val path = cameraPath
        // cameraPath is null when no capture was recorded by launchCamera; then nothing is copied
        // or deleted and only the reset below runs.
        if (path != null) {
            val file = File(path)
            // Move the captured photo out of the cache into persistent upload storage
            if (saved && file.isFile) {
                val dir = File(context.filesDir, "admin_scan_uploads").apply { mkdirs() }
                // Each copy gets a random UUID name. copyTo with overwrite = false throws if the
                // target already exists, so an existing file is never replaced.
                val stored = File(dir, "scan_${UUID.randomUUID()}.jpg")
                try {
                    file.copyTo(stored, overwrite = false)
                    viewModel.addUploads(listOf(stored))
                } catch (_: Throwable) {
                    stored.delete()
                    viewModel.reportError("Gagal menyimpan foto scan.")
                }
            }
            // The cache file is deleted whether the capture succeeded, was cancelled or failed to
            // copy, so pod_camera does not accumulate photos.
            file.delete()
        }
        // Cleared after every result, so a later result cannot reuse a stale path.
        cameraPath = null
    }
    val permission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // Takes the same path as the direct camera button once the user grants the permission.
            launchCamera(context, camera, viewModel) { cameraPath = it }
        } else viewModel.reportError("Izin kamera diperlukan untuk mengambil scan.")
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Surat Jalan #$tripId") },
                navigationIcon = {
                    IconButton(onNavigateBack) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali")
                    }
                },
                actions = { TextButton({ viewModel.load(tripId) }, enabled = !state.saving && !uploading) { Text("Muat ulang") } }
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).imePadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (state.loading || state.saving || uploading) LinearProgressIndicator(Modifier.fillMaxWidth())
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            state.message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            if (state.completed) {
                Text("Administrasi sudah tuntas. Trip tersedia di Riwayat.")
                Button({ onNavigateToTrip(tripId) }) { Text("Lihat trip di Riwayat") }
            }
            // When allowed is false, only the progress bar, messages and completion notice can
            // appear.
            if (state.allowed) {
                Text("Nomor Surat Jalan", style = MaterialTheme.typography.titleMedium)
                state.numbers.forEachIndexed { index, value ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = value,
                            onValueChange = { updated ->
                                viewModel.setNumbers(state.numbers.toMutableList().also { it[index] = updated })
                            },
                            enabled = state.editable,
                            label = { Text("Nomor SJ ${index + 1}") },
                            modifier = Modifier.weight(1f)
                        )
                        TextButton(
                            { viewModel.setNumbers(state.numbers.filterIndexed { i, _ -> i != index }) },
                            enabled = state.editable
                        ) { Text("Hapus") }
                    }
                }
                // Adding numbers is offered before completion, or after it only when
                // canCorrectFinal is true. The new entry starts as an empty string.
                if (!state.completed || state.canCorrectFinal) {
                    TextButton({ viewModel.setNumbers(state.numbers + "") }, enabled = state.editable) { Text("+ Tambah nomor") }
                }
                Text("Foto / Scan Surat Jalan", style = MaterialTheme.typography.titleMedium)
                Text("Jumlah scan boleh berbeda dari jumlah nomor SJ.")
                // Remote scans whose ids are in removeIds are hidden at once, although they still
                // exist on the server until a save.
                state.remoteImages.filter { it.imageId !in state.removeIds }.forEach { image ->
                    AdminScanPreview(privateScanUrl(tripId, image.imageId), "Scan ${image.imageId}")
                    if (!state.completed || state.canCorrectFinal) TextButton({ viewModel.removeRemote(image.imageId) }, enabled = state.editable) { Text("Hapus dari draft") }
                }
                // Unsaved local scans are previewed from the file itself. Their cancel button is
                // not gated by completed, only by editable.
                state.localUploads.forEach { path ->
                    AdminScanPreview(File(path), "Scan belum tersimpan")
                    TextButton({ viewModel.removeLocal(path) }, enabled = state.editable) { Text("Batalkan upload") }
                }
                if (!state.completed || state.canCorrectFinal) {
                    if (state.canCorrectFinal) Text("Koreksi IT dicatat di riwayat. Waktu penyelesaian tetap.")
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                        OutlinedButton(
                            onClick = {
                                picker.launch(arrayOf("image/jpeg", "image/png", "image/webp"))
                            },
                            enabled = state.editable && !uploading
                        ) { Text("Unggah") }
                        OutlinedButton(
                            onClick = {
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) launchCamera(context, camera, viewModel) { cameraPath = it }
                                else permission.launch(Manifest.permission.CAMERA)
                            },
                            enabled = state.editable && !uploading
                        ) { Text("Kamera") }
                    }
                    Button(
                        onClick = viewModel::save,
                        enabled = !state.saving &&
                            !state.loading &&
                            !uploading &&
                            (
                                (state.dirty && state.pendingOperation == null) ||
                                    state.pendingOperation == "save"
                            ),
                        modifier = Modifier.fillMaxWidth()
                    ) { Text(if (state.pendingOperation == "save") "Coba simpan kembali" else if (state.canCorrectFinal) "Simpan Koreksi" else "Simpan Draft") }
                    // Shown only before completion. It opens a confirmation rather than
                    // finalizing, and it also serves as the retry for a pending "finalize" once no
                    // save is running.
                    if (!state.completed) Button(
                        { confirmFinalize = true },
                        enabled = !uploading && (
                            state.canFinalize ||
                                (!state.saving && state.pendingOperation == "finalize")
                            ),
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Finalisasi Administrasi") }
                    if (state.dirty) Text("Simpan draft terlebih dahulu sebelum finalisasi.")
                }
            }
        }
    }
    // Drawn outside the Scaffold so it overlays the screen. Tapping outside, the back key or
    // "Periksa lagi" only closes it; finalize(true) runs only from the confirm button.
    if (confirmFinalize) AlertDialog(
        { confirmFinalize = false },
        confirmButton = { TextButton({ confirmFinalize = false; viewModel.finalize(true) }) { Text("Ya, selesaikan") } },
        dismissButton = { TextButton({ confirmFinalize = false }) { Text("Periksa lagi") } },
        title = { Text("Semua hardcopy sudah dimasukkan?") },
        text = { Text("Pastikan seluruh nomor dan scan Surat Jalan lengkap sebelum menyelesaikan administrasi trip.") }
    )
}

/**
 * Any exception while creating the file, building the URI or launching is reported through
 * reportError, using the exception message or a fallback text.
 */
private fun launchCamera(
    context: Context,
    launcher: ManagedActivityResultLauncher<Uri, Boolean>,
    viewModel: TripCompletionDetailViewModel,
    setPath: (String) -> Unit
) {
    try {
        val directory = File(context.cacheDir, "pod_camera").apply { mkdirs() }
        val file = File(directory, "scan_${UUID.randomUUID()}.jpg")
        // Recorded before launching, so the camera result callback can find the file again; it
        // receives only a Boolean.
        setPath(file.absolutePath)
        // The camera app cannot write to a plain file path. FileProvider gives it a content URI
        // under the packageName.fileprovider authority, and getUriForFile throws when the file is
        // outside the provider's configured paths.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        launcher.launch(uri)
    } catch (error: Exception) {
        viewModel.reportError(error.message ?: "Kamera tidak tersedia.")
    }
}

/**
 * requestId is the trip id. Scans are fetched by trip and image id from the app's own backend;
 * AsyncImage loads them through the app's authorised image loader.
 */
fun privateScanUrl(requestId: Int, imageId: Long): String =
    "${NetworkModule.BASE_URL}api/trips/admin-sj-image.php?request_id=$requestId&image_id=$imageId"

/**
 * model is either a URL String from privateScanUrl or a local File. show and the request are both
 * keyed on model, so a new model closes the dialog and builds a new request.
 */
@Composable
fun AdminScanPreview(model: Any, description: String) {
    var show by remember(model) { mutableStateOf(false) }
    val context = LocalContext.current
    val request = remember(model) {
        // Memory and disk caching are both off, so Coil does not keep copies of the scans. The
        // dialog therefore loads the image again instead of reusing the thumbnail.
        coil3.request.ImageRequest.Builder(context)
            .data(model)
            .memoryCachePolicy(coil3.request.CachePolicy.DISABLED)
            .diskCachePolicy(coil3.request.CachePolicy.DISABLED)
            .build()
    }
    AsyncImage(
        model = request,
        contentDescription = description,
        modifier = Modifier.fillMaxWidth().height(180.dp).clickable { show = true }
    )
    if (show) Dialog({ show = false }) {
        Surface { Column {
            // Reuses the same request at a taller 480 dp size, so the enlarged view shows the same
            // image as the 180 dp thumbnail.
            AsyncImage(request, description, Modifier.fillMaxWidth().height(480.dp))
            TextButton({ show = false }) { Text("Tutup") }
        } }
    }
}

/**
 * Read-only view: it shows each number's displayNumber and each scan by trip id, with no edit
 * controls.
 */
@Composable
fun FinalAdminDocuments(requestId: Int, documents: AdminDocuments) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Surat Jalan", style = MaterialTheme.typography.titleMedium)
        documents.numbers.forEach { Text(it.displayNumber) }
        documents.images.forEach { image ->
            AdminScanPreview(
                privateScanUrl(requestId, image.imageId),
                "Scan Surat Jalan ${image.imageId}"
            )
        }
    }
}
