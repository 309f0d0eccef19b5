/*
 * Runs the camera flow for inspection photos inside Compose: it requests the CAMERA permission
 * when needed, launches the system camera into a cache file, and hands the processed photo to the
 * caller only if the capture belongs to the stop whose draft is loaded. Pending and captured keys,
 * paths and stop ids live in saveable state, so they survive process death, while the in-flight
 * marker does not. cameraTargetKey and parseCameraTarget convert targets to and from keys, and
 * cameraDelivery decides whether a captured file waits, is delivered or is deleted. The returned
 * InspectionCamera reports the busy target and ignores launches while a key is busy.
 */
package com.qualevio.armada.ui.screens.detail

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.qualevio.armada.ui.screens.driver.PodImageProcessor
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Rebuilt on each composition; launch starts the flow for a target, and processingTarget is the
 * target whose capture is waiting or being processed.
 */
class InspectionCamera(
    val processingTarget: CameraTarget?,
    val launch: (CameraTarget) -> Unit
) {
    val isProcessing: Boolean get() = processingTarget != null
}

/**
 * Keys round-trip through parseCameraTarget, for example Receipt(12) becomes "receipt_12" and
 * parses back to Receipt(12).
 */
internal fun cameraTargetKey(target: CameraTarget): String = when (target) {
    CameraTarget.Cargo -> "cargo"
    CameraTarget.Truck -> "truck"
    CameraTarget.Ground -> "ground"
    is CameraTarget.SuratJalan -> "sj_${target.index}"
    is CameraTarget.Receipt -> "receipt_${target.sjId}"
}

internal fun parseCameraTarget(key: String?): CameraTarget? = when {
    key == null -> null
    key == "cargo" -> CameraTarget.Cargo
    key == "truck" -> CameraTarget.Truck
    key == "ground" -> CameraTarget.Ground
    // A negative or non-numeric index yields null, so such a key counts as no target; receipt ids
    // get no sign check.
    key.startsWith("sj_") -> key.removePrefix("sj_").toIntOrNull()?.takeIf { it >= 0 }?.let { CameraTarget.SuratJalan(it) }
    key.startsWith("receipt_") -> key.removePrefix("receipt_").toIntOrNull()?.let { CameraTarget.Receipt(it) }
    else -> null
}

/**
 * WAIT holds the capture until data is loaded; once loaded, the photo is delivered only when it
 * was taken for the same non-null stop as the draft, so capture stop 5 with draft stop 6 gives
 * DISCARD.
 */
internal fun cameraDelivery(
    captureStopId: Long?,
    loaded: Boolean,
    draftStopId: Long?,
): CameraDelivery = when {
    !loaded -> CameraDelivery.WAIT
    captureStopId != null && captureStopId == draftStopId -> CameraDelivery.DELIVER
    else -> CameraDelivery.DISCARD
}

@Composable
internal fun rememberInspectionCamera(
    tripId: Int,
    stopId: Long?,
    lat: Double?,
    lng: Double?,
    loaded: Boolean,
    draftStopId: Long?,
    locationName: String? = null,
    driverName: String? = null,
    platNo: String? = null,
    stopType: String? = null,
    onCaptured: (CameraTarget, Long?, File) -> Unit,
): InspectionCamera {
    val context = LocalContext.current
    // Callbacks and overlay values are read through updated state, so the long-running effect
    // below uses the latest ones without restarting.
    val latestOnCaptured = rememberUpdatedState(onCaptured)
    val latestLat = rememberUpdatedState(lat)
    val latestLng = rememberUpdatedState(lng)
    val latestLocation = rememberUpdatedState(locationName)
    val latestDriver = rememberUpdatedState(driverName)
    val latestPlat = rememberUpdatedState(platNo)
    val latestStopType = rememberUpdatedState(stopType)

    // Non-Saveable: survives normal recomposition, but a process death must NOT
    // restore "uploading" — nothing is uploading after the process is gone.
    val inFlightKey = remember { mutableStateOf<String?>(null) }
    // Capture started but not yet returned by the camera.
    val pendingKey = rememberSaveable { mutableStateOf<String?>(null) }
    val pendingPath = rememberSaveable { mutableStateOf<String?>(null) }
    val pendingStopId = rememberSaveable { mutableStateOf<Long?>(null) }
    // Validated camera output waiting for its delivery verdict.
    val capturedKey = rememberSaveable { mutableStateOf<String?>(null) }
    val capturedPath = rememberSaveable { mutableStateOf<String?>(null) }
    val capturedStopId = rememberSaveable { mutableStateOf<Long?>(null) }
    // Camera target waiting for the CAMERA permission result.
    val permissionKey = rememberSaveable { mutableStateOf<String?>(null) }

    fun launchCamera(takePicture: ManagedActivityResultLauncher<Uri, Boolean>, target: CameraTarget) {
        val key = cameraTargetKey(target)
        // Each capture gets a distinct file name built from trip, key and current time inside a
        // pod_camera cache folder, which mkdirs creates if missing.
        val file = File(context.cacheDir, "pod_camera").apply { mkdirs() }
            .let { File(it, "raw_${tripId}_${key}_${System.currentTimeMillis()}.jpg") }
        // Pending state is written before launching so the result callback can still find the file
        // after the activity is recreated.
        pendingPath.value = file.absolutePath
        pendingKey.value = key
        pendingStopId.value = stopId
        // The camera app writes the photo to this content URI.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        takePicture.launch(uri)
    }

    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val file = pendingPath.value?.let(::File)
        // A cancelled capture, a missing file or an unparseable key deletes the raw file; the
        // pending fields are cleared in every case.
        if (!saved || file == null || !file.exists() || parseCameraTarget(pendingKey.value) == null) {
            file?.delete()
        } else {
            capturedKey.value = pendingKey.value
            capturedPath.value = pendingPath.value
            capturedStopId.value = pendingStopId.value
        }
        pendingKey.value = null
        pendingPath.value = null
        pendingStopId.value = null
    }

    // Null when there is no captured file; the effect treats null like DISCARD.
    val verdict = capturedPath.value?.let { cameraDelivery(capturedStopId.value, loaded, draftStopId) }

    fun clearCapture() {
        capturedPath.value = null
        capturedKey.value = null
        capturedStopId.value = null
    }

    // Restarts whenever the capture or its verdict changes.
    LaunchedEffect(capturedPath.value, verdict) {
        val filePath = capturedPath.value ?: return@LaunchedEffect
        val file = File(filePath)
        val target = parseCameraTarget(capturedKey.value)
        val captureStopId = capturedStopId.value
        when (verdict) {
            CameraDelivery.WAIT -> {
                // Not loaded yet: keep the capture until the verdict changes.
            }
            CameraDelivery.DELIVER -> {
                if (target == null || captureStopId == null || !file.exists()) {
                    file.delete()
                    clearCapture()
                } else {
                    // Setting inFlightKey keeps launches blocked and the target reported while
                    // compression runs on the IO dispatcher.
                    inFlightKey.value = capturedKey.value
                    try {
                        val compressed = withContext(Dispatchers.IO) {
                            PodImageProcessor.compress(
                                context,
                                Uri.fromFile(file),
                                tripId,
                                latestLat.value,
                                latestLng.value,
                                locationName = latestLocation.value,
                                driverName = latestDriver.value,
                                platNo = latestPlat.value,
                                stopType = latestStopType.value,
                            )
                        }
                        // Remove the raw capture once a separate processed file exists.
                        if (compressed != null && compressed != file) file.delete()
                        // Falls back to the raw file when compression returns null.
                        latestOnCaptured.value(target, captureStopId, compressed ?: file)
                        clearCapture()
                    } finally {
                        inFlightKey.value = null
                    }
                }
            }
            CameraDelivery.DISCARD, null -> {
                file.delete()
                clearCapture()
            }
        }
    }

    val requestPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val target = parseCameraTarget(permissionKey.value)
        permissionKey.value = null
        if (granted && target != null) launchCamera(takePicture, target)
    }
    // A key in flight takes precedence; otherwise a captured but undelivered photo also blocks new
    // launches.
    val uploadKey = inFlightKey.value ?: capturedKey.value
    val activeTarget = parseCameraTarget(uploadKey)
    // Taps are ignored while a photo is still being processed.
    val startCameraFlow: (CameraTarget) -> Unit = { target ->
        if (uploadKey == null) {
            val granted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA,
            ) == PackageManager.PERMISSION_GRANTED
            if (granted) launchCamera(takePicture, target) else {
                // The target is saved as a key so the permission result can resume the launch
                // after recreation.
                permissionKey.value = cameraTargetKey(target)
                requestPermission.launch(Manifest.permission.CAMERA)
            }
        }
    }
    return InspectionCamera(activeTarget, startCameraFlow)
}
