/*
 * Edits a proof-of-delivery draft for one trip: photo thumbnails, camera and gallery pickers, and
 * a driver note. The draft belongs to the caller, and additions, removals and note edits are
 * reported through callbacks. A camera capture passes through three steps in order: requestCamera
 * checks the CAMERA permission and either opens the camera or asks first, launchCamera creates a
 * cache file, stores its path and hands a FileProvider URI to TakePicture, and the result callback
 * passes the file on or deletes it. Gallery picks go on as content URIs with no camera file.
 */
package com.qualevio.armada.ui.screens.detail

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.qualevio.armada.ui.components.ArmadaButton
import com.qualevio.armada.ui.components.ArmadaCard
import com.qualevio.armada.ui.components.ArmadaTonalButton
import com.qualevio.armada.ui.components.ButtonHeightCompact
import com.qualevio.armada.ui.components.dashedBorder
import com.qualevio.armada.ui.screens.driver.PodImageProcessor
import com.qualevio.armada.ui.screens.driver.PodPhotoRules
import com.qualevio.armada.ui.theme.MonoTextStyle
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gallery button content: an 18dp icon, an 8dp gap, then the label.
 */
val galeriButtonContent: @Composable (RowScope.() -> Unit) = {
    Icon(Icons.Outlined.PhotoLibrary, null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Galeri")
}

/**
 * Label and placeholder slots for the note field, kept as top-level values so the same lambdas are
 * reused on each recomposition.
 */
val catatanPengemudiTitle: @Composable (() -> Unit) = {
    Text("Catatan Pengemudi (Opsional)")
}

val catatanPengemudiExample: @Composable (() -> Unit) = {
    Text("Contoh: Barang sudah dibongkar dan diterima oleh Pak Satpam dalam kondisi utuh")
}

@Composable
fun PodDraftCard(
    tripId: Int,
    draft: PodDraftUi,
    onAddPhotos: (List<Uri>, cameraFile: File?) -> Unit,
    onRemovePhoto: (File) -> Unit,
    onCommentChange: (String) -> Unit
) {
    val context = LocalContext.current
    // The capture file's path is kept in saveable state, so it survives the activity being
    // recreated while the camera app is in front; null means no capture is pending.
    val cameraPath = rememberSaveable { mutableStateOf<String?>(null) }

    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        val file = cameraPath.value?.let(::File)
        // The path is cleared before the outcome is handled, so a later result can never pick up
        // this file.
        cameraPath.value = null
        // A capture counts only when the camera reports success and the file exists; the file goes
        // on both as a file URI and as cameraFile. In any other case a file that was created is
        // deleted, so failed captures leave nothing in the cache.
        if (success && file?.exists() == true) {
            onAddPhotos(listOf(Uri.fromFile(file)), file)
        } else {
            file?.delete()
        }
    }

    // After a grant the camera opens at once; a denial does nothing here, and the camera button
    // remains the way to ask again.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchCamera(context, tripId, takePicture, cameraPath)
    }

    // A cancelled picker returns an empty list, which is ignored; gallery picks carry no camera
    // file, so cameraFile is null.
    val pickImages = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) onAddPhotos(uris, null)
    }

    // Processing and uploading both block adding and removing photos; the note field below is only
    // locked while uploading.
    val enabled = !draft.isProcessing && !draft.isUploading
    // remainingSlots and counterLabel both work from the current photo count; with no slots left
    // both picker buttons are disabled.
    val remaining = PodPhotoRules.remainingSlots(draft.photos.size)
    val canAddMore = enabled && remaining > 0

    // A local composable lambda, so the same two buttons appear inside the empty-state box and
    // below the thumbnail grid.
    val pickerRow: @Composable () -> Unit = {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            ArmadaButton(
                onClick = {
                    requestCamera(context, permissionLauncher, tripId, takePicture, cameraPath)
                },
                enabled = canAddMore,
                minHeight = ButtonHeightCompact
            ) {
                // While processing, the camera button shows a spinner and text instead of its
                // icon; canAddMore keeps it disabled in that state.
                if (draft.isProcessing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(8.dp))
                    Text("Memproses foto...")
                } else {
                    Icon(Icons.Filled.CameraAlt, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(if (draft.photos.isEmpty()) "Ambil Foto" else "Tambah Foto")
                }
            }

            ArmadaTonalButton(
                onClick = { pickImages.launch("image/*") },
                enabled = canAddMore,
                minHeight = ButtonHeightCompact,
                content = galeriButtonContent
            )
        }
    }

    ArmadaCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("Bukti Serah Terima (POD)", style = MaterialTheme.typography.titleMedium)
                    Text(
                        PodPhotoRules.counterLabel(draft.photos.size),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MonoTextStyle
                    )
                }
                Text(
                    "Foto surat jalan yang sudah ditandatangani atau barang yang diterima. Foto tersimpan di HP dan baru dikirim saat trip diselesaikan.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            if (draft.photos.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(160.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(MaterialTheme.colorScheme.surfaceContainerLow)
                        .dashedBorder(MaterialTheme.colorScheme.outline, 16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            Icons.Outlined.PhotoCamera,
                            null,
                            modifier = Modifier.size(32.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Text(
                            "Belum Ada Foto",
                            fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        pickerRow()
                    }
                }
            } else {
                // Photos are laid out three to a row, numbered across rows: 5 photos give rows of
                // 3 and 2, numbered 1 to 3 and 4 to 5 by rowIndex * 3 + indexInRow + 1.
                draft.photos.chunked(3).forEachIndexed { rowIndex, row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        row.forEachIndexed { indexInRow, file ->
                            DraftPhotoThumb(
                                file = file,
                                number = rowIndex * 3 + indexInRow + 1,
                                enabled = enabled,
                                onRemove = { onRemovePhoto(file) },
                                modifier = Modifier.weight(1f)
                            )
                        }
                        // A short last row is filled with weighted spacers so each thumbnail keeps
                        // a third of the width; a row of 2 photos gets 1 spacer.
                        repeat(3 - row.size) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
                pickerRow()
            }

            // The note stays editable while photos are processing and is only disabled during
            // upload; it grows from 3 to 5 lines before scrolling.
            OutlinedTextField(
                value = draft.comment,
                onValueChange = onCommentChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !draft.isUploading,
                label = catatanPengemudiTitle,
                placeholder = catatanPengemudiExample,
                singleLine = false,
                minLines = 3,
                maxLines = 5
            )
        }
    }
}

/**
 * Files go in a pod_camera folder under the app cache, named from the trip id and the current time
 * in milliseconds. The path is saved before the launch so the result callback can find the file.
 * getUriForFile throws unless a FileProvider with the authority packageName plus ".fileprovider"
 * is declared and covers this folder.
 */
private fun launchCamera(
    context: Context,
    tripId: Int,
    launcher: ManagedActivityResultLauncher<Uri, Boolean>,
    cameraPath: MutableState<String?>
) {
    val dir = File(context.cacheDir, "pod_camera").apply { mkdirs() }
    val file = File(dir, "capture_${tripId}_${System.currentTimeMillis()}.jpg")
    cameraPath.value = file.absolutePath
    val uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        file
    )
    launcher.launch(uri)
}

/**
 * Checks the CAMERA permission at the moment of the tap: when it is granted the camera opens
 * directly, otherwise the permission launcher asks and its callback opens the camera on a grant.
 */
private fun requestCamera(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    tripId: Int,
    takePicture: ManagedActivityResultLauncher<Uri, Boolean>,
    cameraPath: MutableState<String?>
) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
        PackageManager.PERMISSION_GRANTED
    ) {
        launchCamera(context, tripId, takePicture, cameraPath)
    } else {
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

/**
 * Square thumbnail of one draft photo with a remove button; number is the position used in both
 * content descriptions, and descriptionPrefix sets the image's description.
 */
@Composable
fun DraftPhotoThumb(
    file: File,
    number: Int,
    enabled: Boolean,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
    descriptionPrefix: String = "Foto POD"
) {
    // The preview is decoded on the IO dispatcher and decoded again when file changes; until it is
    // ready, or when decodePreview returns null, only the surfaceVariant background shows.
    val preview = produceState<Bitmap?>(initialValue = null, file) {
        value = withContext(Dispatchers.IO) {
            PodImageProcessor.decodePreview(file)
        }
    }

    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.TopStart
    ) {
        preview.value?.let { bitmap ->
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = "$descriptionPrefix $number",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // The 36dp button gives a larger touch target than the 24dp circle drawn inside it;
        // enabled comes from the card, so removal is blocked while processing or uploading.
        IconButton(
            onClick = onRemove,
            enabled = enabled,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .size(36.dp)
        ) {
            Icon(
                Icons.Filled.Close,
                contentDescription = "Hapus foto $number",
                modifier = Modifier
                    .size(24.dp)
                    .background(Color.Black.copy(alpha = 0.55f), CircleShape)
                    .padding(4.dp),
                tint = Color.White
            )
        }
    }
}
