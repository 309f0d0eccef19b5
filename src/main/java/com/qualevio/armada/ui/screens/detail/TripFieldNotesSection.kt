/*
 * Shows a trip's field-note card. The card has a header, a button that opens a bottom sheet for
 * writing a report with a caption and optional camera photos, and a collapsible history of posted
 * notes with paging and retry. All data comes from the state flow of TripFieldNotesViewModel.
 * These composables only read that state and pass user actions back to the view model as load,
 * updateCaption, processPhotos, removePhoto, submit and retryHistory calls. A camera capture goes
 * into a temporary cache file whose path is kept in saveable state until the camera returns.
 * History photos are loaded from a server URL built from the request id and the photo id.
 */
package com.qualevio.armada.ui.screens.detail

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.AssistChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import com.qualevio.armada.data.model.TripFieldNote
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.di.NetworkModule
import com.qualevio.armada.ui.components.ArmadaButton
import com.qualevio.armada.ui.components.ArmadaCard
import com.qualevio.armada.ui.components.ArmadaOutlinedButton
import com.qualevio.armada.ui.components.ArmadaSheet
import com.qualevio.armada.ui.components.ArmadaTonalButton
import com.qualevio.armada.ui.components.ShimmerBox
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Top-level card for one trip. reportOpen and historyOpen are saved per requestId, so they survive
 * recreation and start fresh when a different trip is shown. The view model is not keyed by trip:
 * the trip is passed to it through load(requestId, …).
 */
@Composable
fun TripFieldNotesSection(
    trip: TripItem,
    viewModel: TripFieldNotesViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val requestId = trip.requestId
    var reportOpen by rememberSaveable(requestId) { mutableStateOf(false) }
    var historyOpen by rememberSaveable(requestId) { mutableStateOf(false) }
    // Counts both sending and photo processing as busy. While busy, the sheet can't be closed and
    // its close button is disabled.
    val submitting = state.isSubmitting || state.isProcessing
    // A draft exists when the caption has non-whitespace text or any photo is attached. The report
    // button stays visible on a draft even when canPost is false, so an unsent draft can still be
    // reopened.
    val hasDraft = state.caption.isNotBlank() || state.photos.isNotEmpty()
    // Runs when either key changes. When a send has finished (isSubmitting false) while the sheet
    // is open and a message is present, it closes the sheet and expands the history so the new
    // note shows.
    LaunchedEffect(state.message, state.isSubmitting) {
        if (reportOpen && state.message != null && !state.isSubmitting) {
            reportOpen = false
            historyOpen = true
        }
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Restarts when the trip, its status or the lifecycle changes. repeatOnLifecycle calls
    // load(requestId, false) each time the screen reaches RESUMED, for example after coming back
    // from the camera, and cancels the block when the screen drops below RESUMED. The load-earlier
    // button below makes the same call with true.
    LaunchedEffect(requestId, trip.status, lifecycle) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            viewModel.load(requestId, false)
        }
    }
    ArmadaCard(Modifier.fillMaxWidth()) {
        Column(
            Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.primaryContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.AutoMirrored.Outlined.HelpOutline,
                        null,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The title and subtitle switch from problem-reporting wording to read-only
                    // history wording when the user can't post and has no draft.
                    Text(
                        if (state.canPost || hasDraft) "Ada kendala?" else "Laporan perjalanan",
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        if (state.canPost || hasDraft) {
                            "Antre lama, akses terhalang, atau ada masalah saat muat/bongkar?"
                        } else {
                            "Lihat laporan dan informasi kondisi selama perjalanan."
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            if (state.canPost || hasDraft) {
                ArmadaOutlinedButton(
                    onClick = { reportOpen = true },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        if (hasDraft) "Lanjutkan draf laporan" else "Laporkan kendala",
                        modifier = Modifier.weight(1f),
                    )
                    Icon(Icons.AutoMirrored.Outlined.ArrowForward, null, Modifier.size(18.dp))
                }
            }
            // While the sheet is open, the sheet shows draftError itself, so the card hides its
            // copy to avoid showing the error twice.
            if (!reportOpen) {
                state.draftError?.let {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Any non-null message shows this fixed confirmation text. The message's own content
            // is not displayed.
            if (state.message != null) {
                Text(
                    "Laporan tercatat di trip.",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The count comes from state.total, not from notes.size. Both the toggle and its
            // stateDescription read historyOpen.
            TextButton(
                onClick = { historyOpen = !historyOpen },
                modifier = Modifier.semantics {
                    // stateDescription lets screen readers announce whether the history is
                    // expanded or collapsed.
                    stateDescription = if (historyOpen) "Terbuka" else "Tertutup"
                },
            ) { Text("Riwayat laporan (${state.total})") }
            if (historyOpen) {
                // The empty-history text appears only after a finished load with no error, so it
                // doesn't flash during the first fetch or sit next to an error.
                if (state.notes.isNotEmpty()) {
                    HorizontalDivider()
                    state.notes.forEachIndexed { index, note ->
                        if (index > 0) HorizontalDivider()
                        FieldNoteEntry(note)
                    }
                } else if (state.loaded && !state.isLoading && state.historyError == null) {
                    Text(
                        "Belum ada laporan perjalanan.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The load-earlier button needs a finished, error-free load and a non-null
                // nextBeforeId. When the cursor is null the button is hidden.
                if (
                    state.loaded &&
                    !state.isLoading &&
                    state.historyError == null &&
                    state.nextBeforeId != null
                ) {
                    TextButton(onClick = { viewModel.load(requestId, true) }) {
                        Text("Muat laporan sebelumnya")
                    }
                }
            }
            // The skeleton and the history error show whatever the value of historyOpen, so
            // loading and failure are visible even when the list is collapsed.
            if (state.isLoading) FieldNotesSkeleton()
            state.historyError?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                TextButton(onClick = viewModel::retryHistory) {
                    Text("Coba lagi")
                }
            }
        }
    }
    if (reportOpen) {
        // rememberModalBottomSheetState captures its confirmValueChange lambda once.
        // rememberUpdatedState lets that lambda read the current submitting value instead of the
        // value from the first composition.
        val latestSubmitting by rememberUpdatedState(submitting)
        // The sheet may not be swiped away while a report is being sent or photos are processed.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true) { value ->
            value != SheetValue.Hidden || !latestSubmitting
        }
        // Dismiss requests are ignored while submitting. Hiding the drag handle at the same time
        // removes the visible swipe cue.
        ArmadaSheet(
            onDismissRequest = { if (!submitting) reportOpen = false },
            showDragHandle = !submitting,
            sheetState = sheetState,
        ) {
            // imePadding comes before verticalScroll so the content above the keyboard can still
            // be scrolled to the text field inside the sheet.
            Column(
                Modifier
                    .fillMaxWidth()
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "Laporkan kendala",
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.titleLarge,
                    )
                    IconButton(
                        onClick = { reportOpen = false },
                        enabled = !submitting,
                    ) {
                        Icon(Icons.Default.Close, contentDescription = "Tutup laporan")
                    }
                }
                // Joins the plate number and driver name with a middle dot, skipping null or blank
                // parts. For example, plate "B 1234 XY" with a blank driver gives just "B 1234
                // XY", and when both are missing the Text is empty.
                val context = listOfNotNull(
                    trip.platNo?.takeIf { it.isNotBlank() },
                    trip.driverName?.takeIf { it.isNotBlank() },
                ).joinToString(" · ")
                Text(
                    context,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    "Laporan akan tercatat pada trip ini. Ceritakan kondisi yang sedang Anda alami.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Without canPost the sheet is read-only. The caption is shown as plain text and
                // draft photos are not listed, but the draft stays in the view model.
                if (state.canPost) {
                    FieldNoteComposer(state, viewModel, trip)
                } else {
                    Text(
                        "Pengiriman tersedia untuk driver yang ditugaskan saat trip berlangsung. " +
                            "Draf belum terkirim tetap disimpan selama halaman ini terbuka.",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    if (state.caption.isNotBlank()) {
                        Text(state.caption)
                    }
                }
                // draftError is shown here only in the read-only branch, because FieldNoteComposer
                // shows its own copy.
                if (!state.canPost) {
                    state.draftError?.let {
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

/**
 * The editable part of the sheet: topic chips, caption field, draft thumbnails, camera button and
 * send button. Every edit goes straight to the view model. The only state held locally is the
 * pending camera file path.
 */
@Composable
private fun FieldNoteComposer(
    state: TripFieldNotesState,
    model: TripFieldNotesViewModel,
    item: TripItem,
) {
    val requestId = item.requestId
    val context = LocalContext.current
    // Saveable, so the path survives the activity being recreated while the camera app is in
    // front. Keyed by requestId, so a path from another trip is not picked up.
    var pendingPath by rememberSaveable(requestId) { mutableStateOf<String?>(null) }
    val addPhoto = { file: File ->
        model.processPhotos(listOf(file)) { source ->
            val uri = Uri.fromFile(source)
            prepareFieldNotePhoto(context, uri, item)
                ?.also { source.delete() }
        }
    }
    // When the camera returns, the pending path is cleared first so a later result can't reuse it.
    // A successful capture that left a real file is added. Otherwise the temp file, which may be
    // empty, is deleted.
    val cameraLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture(),
    ) { ok ->
        val file = pendingPath?.let(::File)
        pendingPath = null
        if (ok && file != null && file.isFile) addPhoto(file) else file?.delete()
    }
    // If the user grants the permission at the prompt, the camera starts straight away. A denial
    // does nothing and shows no message.
    val cameraPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            launchFieldNoteCamera(context, requestId, cameraLauncher) { pendingPath = it }
        }
    }
    // Every input, chip and button below is disabled while a send or photo processing is running.
    val enabled = !state.isSubmitting && !state.isProcessing
    // Each pair is a chip label and the text it puts into the caption. Every prefix ends in a
    // space, so typing can continue right after it.
    val quickTopics = listOf(
        "Antrean" to "Masih antre masuk gudang. ",
        "Muat/bongkar" to "Ada kendala saat proses muat/bongkar. ",
        "Akses lokasi" to "Akses menuju lokasi terhalang. ",
        "Lainnya" to "Kendala lainnya: ",
    )

    Text(
        "Pilih contoh untuk mulai menulis",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A chip replaces the whole caption rather than appending. For example, while the caption
        // is exactly "Masih antre masuk gudang. " the "Akses lokasi" chip can still swap it out,
        // but after one more typed letter every chip is disabled.
        quickTopics.forEach { (label, prefix) ->
            AssistChip(
                onClick = { model.updateCaption(prefix) },
                label = { Text(label) },
                // A topic may only replace an empty caption or another untouched topic text.
                enabled = enabled && (
                    state.caption.isBlank() ||
                        quickTopics.any { it.second == state.caption }
                    ),
            )
        }
    }
    // The counter and the error flag measure the trimmed caption with
    // TripFieldNoteRules.captionLength, so surrounding whitespace isn't counted. Going over 1000
    // only marks the field red; sending is gated separately through TripFieldNoteRules.error.
    OutlinedTextField(
        value = state.caption,
        onValueChange = model::updateCaption,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        label = { Text("Ceritakan kendalanya") },
        placeholder = { Text("Contoh: Masih antre masuk gudang.") },
        supportingText = {
            Text("${TripFieldNoteRules.captionLength(state.caption.trim())}/1.000 karakter")
        },
        isError = TripFieldNoteRules.captionLength(state.caption.trim()) > 1000,
        maxLines = 6,
        minLines = 3,
    )
    if (state.photos.isNotEmpty()) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Thumbnails are numbered from 1 for their descriptions. Removal passes the photo
            // itself to removePhoto, not its index.
            state.photos.forEachIndexed { index, photo ->
                DraftPhotoThumb(
                    file = photo,
                    number = index + 1,
                    enabled = enabled,
                    onRemove = { model.removePhoto(photo) },
                    modifier = Modifier.weight(1f),
                    descriptionPrefix = "Foto catatan lapangan",
                )
            }
            // Weighted empty spacers fill the unused slots up to MAX_PHOTOS, so each thumbnail
            // keeps the same width. With a limit of 3, one photo takes a third of the row. A
            // negative count repeats zero times.
            repeat(TripFieldNoteRules.MAX_PHOTOS - state.photos.size) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
    Text(
        "Foto opsional · ${state.photos.size}/3 · maks. 15 MiB per foto",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    // The CAMERA permission is checked at click time. If it is already granted, the camera opens
    // at once; otherwise the system prompt appears and cameraPermission's callback continues. The
    // button is disabled once MAX_PHOTOS photos are attached.
    ArmadaTonalButton(
        onClick = {
            val granted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA,
            ) == PackageManager.PERMISSION_GRANTED
            if (granted) {
                launchFieldNoteCamera(context, requestId, cameraLauncher) { pendingPath = it }
            } else {
                cameraPermission.launch(Manifest.permission.CAMERA)
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled && state.photos.size < TripFieldNoteRules.MAX_PHOTOS,
    ) {
        // The text beside the icon labels the button, so the icon has no description of its own.
        Icon(Icons.Outlined.PhotoCamera, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("Tambah foto kendala")
    }
    Text(
        "Opsional. Foto bukti barang tetap di langkah muat/bongkar.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    // While photos are processed, three placeholder tiles stand in for thumbnails and share one
    // spoken description.
    if (state.isProcessing) {
        Row(
            Modifier
                .fillMaxWidth()
                .semantics { contentDescription = "Memproses foto catatan" },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            repeat(3) {
                ShimmerBox(Modifier.weight(1f).height(72.dp), 12.dp)
            }
        }
    }
    // When draftError becomes a new non-null value, the error and the send button are scrolled
    // into view within the sheet's scroll container. The same error value appearing again doesn't
    // scroll again.
    val errorRequester = remember { BringIntoViewRequester() }
    LaunchedEffect(state.draftError) {
        if (state.draftError != null) errorRequester.bringIntoView()
    }
    Column(
        Modifier.fillMaxWidth().bringIntoViewRequester(errorRequester),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The polite live region makes screen readers announce a new error without interrupting
        // current speech.
        state.draftError?.let {
            Text(
                it,
                Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Sending also needs no history load in progress and a draft that TripFieldNoteRules.error
        // accepts, meaning it returns null.
        ArmadaButton(
            onClick = model::submit,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled &&
                !state.isLoading &&
                TripFieldNoteRules.error(state.caption, state.photos) == null,
        ) {
            // The label shows the busy state. If both flags are set, isSubmitting takes
            // precedence.
            Text(
                when {
                    state.isSubmitting -> "Mengirim laporan…"
                    state.isProcessing -> "Memproses foto…"
                    else -> "Kirim laporan"
                },
            )
        }
    }
}

/**
 * Creates an empty, uniquely named .jpg in cacheDir/pod_camera; createTempFile adds a random part
 * after "field_note_<requestId>_". The absolute path is recorded before launching so the result
 * callback can find the file. The camera gets a content Uri from FileProvider with the authority
 * "<packageName>.fileprovider", which must match a provider configured for that cache folder or
 * getUriForFile throws. Exceptions here are not caught and reach the click handler.
 */
private fun launchFieldNoteCamera(
    context: Context,
    requestId: Int,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    setPendingPath: (String) -> Unit,
) {
    // mkdirs does nothing when the folder already exists, and its result isn't checked.
    val dir = File(context.cacheDir, "pod_camera").apply { mkdirs() }
    val file = File.createTempFile("field_note_${requestId}_", ".jpg", dir)
    setPendingPath(file.absolutePath)
    val uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        file,
    )
    cameraLauncher.launch(uri)
}

/**
 * Placeholder shaped like one history entry. Merged semantics give it a single spoken description,
 * and the test tag lets UI tests find it.
 */
@Composable
private fun FieldNotesSkeleton() {
    Column(
        Modifier
            .fillMaxWidth()
            .testTag("field-notes-loading")
            .semantics(mergeDescendants = true) {
                contentDescription = "Memuat catatan lapangan"
            },
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        ShimmerBox(Modifier.fillMaxWidth(0.45f).height(16.dp))
        ShimmerBox(Modifier.fillMaxWidth(0.6f).height(12.dp))
        ShimmerBox(Modifier.fillMaxWidth().height(14.dp))
        ShimmerBox(Modifier.fillMaxWidth(0.75f).height(14.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            repeat(2) { ShimmerBox(Modifier.size(88.dp), 12.dp) }
        }
    }
}

/**
 * One history note: driver, time, context label, caption and a row of thumbnails. selectedPhotoId
 * holds the photo shown full screen. It is keyed by noteId, so a slot reused for another note
 * starts closed.
 */
@Composable
private fun FieldNoteEntry(
    note: TripFieldNote,
) {
    var selectedPhotoId by remember(note.noteId) { mutableStateOf<Long?>(null) }
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            note.driverName,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            fieldNoteTime(note.createdAt),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            note.contextLabel,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        Text(note.caption, style = MaterialTheme.typography.bodyMedium)
        if (note.photos.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keying by photoId keeps each thumbnail's state tied to its photo when the list
                // changes.
                itemsIndexed(note.photos, key = { _, photo -> photo.photoId }) { index, photo ->
                    Box(
                        Modifier
                            .size(88.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(MaterialTheme.colorScheme.surfaceContainer)
                            .clickable { selectedPhotoId = photo.photoId }
                            .semantics {
                                contentDescription =
                                    "Perbesar foto catatan ${index + 1} dari ${note.photos.size}"
                            },
                        contentAlignment = Alignment.BottomStart,
                    ) {
                        // The image has an empty description so the clickable box's description is
                        // the one that gets spoken.
                        ResolvingPodImage(
                            identifier = photo.photoId,
                            contentDescription = "",
                            url = { fieldNotePhotoUrl(NetworkModule.BASE_URL, note.requestId, it) },
                            thumbnail = true,
                        )
                        // When present, the capture time is overlaid on a dark strip along the
                        // bottom edge, cut to one line.
                        photo.takenAt?.let { takenAt ->
                            Text(
                                fieldNoteTime(takenAt),
                                Modifier
                                    .fillMaxWidth()
                                    .background(Color.Black.copy(alpha = 0.45f))
                                    .padding(horizontal = 4.dp, vertical = 2.dp),
                                color = Color.White,
                                style = MaterialTheme.typography.labelSmall,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }
            }
        }
        // A non-null selectedPhotoId opens a dialog that ignores the platform width limit.
        // Dismissing it or pressing the close button resets the id to null.
        selectedPhotoId?.let { photoId ->
            Dialog(
                onDismissRequest = { selectedPhotoId = null },
                properties = DialogProperties(usePlatformDefaultWidth = false),
            ) {
                Box(Modifier.fillMaxSize().background(Color.Black)) {
                    // Zoom is enabled and the tap callback does nothing, so only the close button
                    // or a dismiss request leaves the viewer.
                    ZoomablePodImage(
                        fieldNotePhotoUrl(
                            NetworkModule.BASE_URL,
                            note.requestId,
                            photoId,
                        ),
                        "Foto catatan lapangan",
                        true,
                        {},
                    )
                    IconButton(
                        onClick = { selectedPhotoId = null },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .statusBarsPadding(),
                    ) {
                        Icon(Icons.Default.Close, contentDescription = "Tutup foto", tint = Color.White)
                    }
                }
            }
        }
    }
}

/**
 * A server photo found by its id: [url] turns the id into the address, and [PodImage] loads it with
 * the app's authorised image loader, cropped to fill the given space.
 */
@Composable
fun ResolvingPodImage(
    identifier: Long,
    contentDescription: String,
    url: (Long) -> String,
    thumbnail: Boolean,
    modifier: Modifier = Modifier.fillMaxSize(),
) {
    PodImage(url(identifier), contentDescription, ContentScale.Crop, modifier, thumbnail)
}

/**
 * A full-size server photo that can be pinched to zoom (1x to 5x) and panned while [zoomable];
 * a double tap toggles between 1x and 2.5x and a single tap calls [onTap].
 */
@Composable
fun ZoomablePodImage(
    url: String,
    contentDescription: String,
    zoomable: Boolean,
    onTap: () -> Unit,
    modifier: Modifier = Modifier.fillMaxSize(),
) {
    // Both values are remembered with url as the key, so zoom and pan reset when a different photo
    // is shown.
    var scale by remember(url) { mutableFloatStateOf(1f) }
    var offset by remember(url) { mutableStateOf(Offset.Zero) }
    AsyncImage(
        model = url,
        contentDescription = contentDescription,
        contentScale = ContentScale.Fit,
        modifier = modifier
            .pointerInput(zoomable) {
                // This pointerInput is keyed on zoomable, so detection restarts when the flag
                // changes. Single taps always reach onTap; double taps only toggle zoom when
                // zoomable.
                detectTapGestures(
                    onTap = { onTap() },
                    onDoubleTap = {
                        if (!zoomable) return@detectTapGestures
                        scale = if (scale > 1f) 1f else 2.5f
                        offset = Offset.Zero
                    },
                )
            }
            .pointerInput(zoomable) {
                // When zoomable is false the block returns at once, so pinch and pan are left
                // unhandled.
                if (!zoomable) return@pointerInput
                // Scale is multiplied by the pinch factor and then clamped. For example, 4x with a
                // 1.5 pinch gives 6, which is stored as 5. Pan is added without bounds while
                // zoomed.
                detectTransformGestures { _, pan, zoom, _ ->
                    scale = (scale * zoom).coerceIn(1f, 5f)
                    // Back at 1x the photo is centred again.
                    offset = if (scale == 1f) Offset.Zero else offset + pan
                }
            }
            .graphicsLayer {
                // graphicsLayer scales around the centre by default and then translates. It only
                // changes drawing, not the layout size or the touch area.
                scaleX = scale
                scaleY = scale
                translationX = offset.x
                translationY = offset.y
            },
    )
}

/**
 * Builds the photo URL from the base, dropping any trailing slashes so none are doubled. For
 * example, a base ending in "/" with request 12 and photo 34 ends in
 * "/api/trips/field-note-photo.php?request_id=12&photo_id=34". Both ids are numbers, so no
 * escaping is needed.
 */
fun fieldNotePhotoUrl(
    baseUrl: String,
    requestId: Int,
    photoId: Long,
): String = "${baseUrl.trimEnd('/')}/api/trips/field-note-photo.php" +
    "?request_id=$requestId&photo_id=$photoId"

/**
 * Parses an ISO-8601 timestamp with an offset and shows it in the Indonesian locale in
 * Asia/Jakarta time. For example, 03:00 at offset +00:00 becomes 10:00 WIB, since Jakarta is seven
 * hours ahead. Any failure returns the input unchanged.
 */
fun fieldNoteTime(value: String): String = try {
    // New formatters are created on each call because SimpleDateFormat is not thread-safe. XXX
    // accepts offsets such as "+07:00" or "Z", and non-lenient parsing rejects out-of-range fields
    // such as month 13.
    val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).apply {
        isLenient = false
    }
    // A null parse result returns the raw string instead of formatting.
    val date = parser.parse(value) ?: return value
    SimpleDateFormat("dd MMM yyyy, HH:mm 'WIB'", Locale.forLanguageTag("id-ID")).run {
        timeZone = TimeZone.getTimeZone("Asia/Jakarta")
        format(date)
    }
} catch (e: Throwable) {
    // Any parse or format failure shows the server value as received.
    value
}
