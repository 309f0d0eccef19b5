/*
 * Decides whether a trip may start or tracking may resume, based on three facts: precise location
 * permission, an earlier permanent denial, and whether device location is on. It then guides the
 * user through whichever step is missing. startGateFor turns those facts into a StartGate in
 * priority order. rememberLocationGate keeps composable state (the message, the permanent-denial
 * flag and the open dialog) and returns a LocationGate. Its run either asks for permissions, opens
 * an app-settings or location-settings dialog, or requests the Google Play services
 * location-settings resolution, and the result callbacks feed back into that same flow. onReady
 * runs only through ready(), which first clears the message.
 */
package com.qualevio.armada.ui.components

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority

/** Bundled recheck + start action. */
class LocationGate(
    val message: String?,
    val current: () -> StartGate,
    val run: () -> Unit,
)

/** Where the location gate stands before a trip may start or tracking resume. */
enum class StartGate { READY, REQUEST_PERMISSION, OPEN_APP_SETTINGS, ENABLE_GPS }

/**
 * Precise location comes first: without it, a permanent denial sends the user to the app
 * settings, else the permission is asked. With it, only a disabled GPS still blocks.
 */
fun startGateFor(hasPreciseLocation: Boolean, permanentlyDenied: Boolean, gpsEnabled: Boolean): StartGate = when {
    // Permanent denial counts only while precise location is missing. For example, (false, true,
    // false) gives OPEN_APP_SETTINGS, and GPS is not looked at until the permission is fixed.
    !hasPreciseLocation && permanentlyDenied -> StartGate.OPEN_APP_SETTINGS
    // Precise location is missing but was not permanently denied, so asking again can still show
    // the system prompt.
    !hasPreciseLocation -> StartGate.REQUEST_PERMISSION
    // Once precise location is granted, the permanentlyDenied flag is ignored. For example, (true,
    // true, false) gives ENABLE_GPS.
    !gpsEnabled -> StartGate.ENABLE_GPS
    else -> StartGate.READY
}

/** Gate reason → actionable line for starting a trip; null once the gate passes. */
fun startGateMessage(gate: StartGate): String? = when (gate) {
    // Returning null on READY lets a caller treat a missing message as "the gate passed".
    StartGate.READY -> null
    StartGate.REQUEST_PERMISSION -> "Izin lokasi presisi diperlukan untuk memulai trip."
    StartGate.OPEN_APP_SETTINGS -> "Izin lokasi ditolak. Aktifkan lewat Pengaturan aplikasi."
    StartGate.ENABLE_GPS -> "Aktifkan GPS/Lokasi untuk memulai trip."
}

/**
 * A denial is permanent when the permission was requested and the system no longer offers a
 * rationale (the "don't ask again" state).
 */
fun isPermanentlyDenied(requested: Boolean, shouldShowRationale: Boolean): Boolean =
    requested && !shouldShowRationale

/** Which settings dialog the gate shows. */
private enum class GateDialog { APP_SETTINGS, LOCATION_SETTINGS }

/** Teks gerbang untuk memulai trip. */
val StartTripGateTexts = LocationGateTexts(
    preciseRequired = "Pilih lokasi \"Presisi\" agar lokasi truk akurat, lalu geser lagi.",
    appSettingsDialog = "Izin lokasi sudah ditolak permanen. Buka Pengaturan > Izin > Lokasi, " +
        "pilih \"Izinkan\" dengan lokasi Presisi, lalu geser lagi untuk memulai trip.",
    gpsDialog = "Aktifkan GPS/Lokasi di perangkat untuk memulai Trip",
    gateMessage = ::startGateMessage,
)

/** Kelanjutan tracking saat resume. */
val ResumeGateTexts = LocationGateTexts(
    preciseRequired = "Pilih lokasi \"Presisi\" agar lokasi truk akurat, lalu tekan tombol lagi.",
    appSettingsDialog = "Izin lokasi sudah ditolak permanen. Buka Pengaturan > Izin > Lokasi, " +
        "pilih \"Izinkan\" dengan lokasi Presisi, lalu kembali ke aplikasi.",
    gpsDialog = "Aktifkan GPS/Lokasi di perangkat agar posisi truk terkirim selama perjalanan.",
    gateMessage = { gate ->
        when (gate) {
            // The resume wording shares only the OPEN_APP_SETTINGS line with startGateMessage. The
            // other lines talk about sending the truck position instead of starting a trip.
            StartGate.READY -> null
            StartGate.REQUEST_PERMISSION -> "Izin lokasi diperlukan agar posisi truk terkirim."
            StartGate.OPEN_APP_SETTINGS -> "Izin lokasi ditolak. Aktifkan lewat Pengaturan aplikasi."
            StartGate.ENABLE_GPS -> "GPS harus aktif agar posisi truk terkirim."
        }
    },
)

/**
 * Permintaan izin lokasi + pengecekan GPS saat run. Selalu minta izin presisi; izin kasar
 * (coarse-only) saja tidak dianggap cukup.
 */
@Composable
fun rememberLocationGate(
    texts: LocationGateTexts = StartTripGateTexts,
    onReady: () -> Unit,
): LocationGate {
    val context = LocalContext.current
    // Launcher and Play services callbacks can fire after later recompositions. Reading onReady
    // through updated state makes them call the latest lambda, not the one from the first
    // composition.
    val currentOnReady by rememberUpdatedState(onReady)
    // This flag can only be learned from a permission result, because the rationale check also
    // returns false before the first request. It lives only in remembered state and is cleared
    // once precise location is granted.
    var permanentlyDenied by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var dialog by remember { mutableStateOf<GateDialog?>(null) }

    // Gerbang lolos: bersihkan pesan lalu jalankan onReady.
    fun ready() {
        message = null
        currentOnReady()
    }

    // Receives the outcome of the resolution dialog that requestGps launches.
    val gpsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(),
    ) { result ->
        // OK = pengguna mengaktifkan GPS; selain itu arahkan ke dialog pengaturan lokasi manual.
        if (result.resultCode == Activity.RESULT_OK) {
            ready()
        } else {
            message = texts.gateMessage(StartGate.ENABLE_GPS)
            dialog = GateDialog.LOCATION_SETTINGS
        }
    }

    /** Minta dialog aktifkan-lokasi dari Layanan Google Play; bila tidak bisa diselesaikan,
     *  tampilkan dialog pengaturan lokasi manual. */
    fun requestGps() {
        // Asks for settings that meet a high-accuracy request with a 10_000 ms interval.
        // setAlwaysShow(true) asks Play services to always show the enable-location dialog.
        val request = LocationSettingsRequest.Builder()
            .addLocationRequest(LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10_000L).build())
            .setAlwaysShow(true)
            .build()
        // Success means the current settings already meet the request, so the gate passes right
        // away.
        LocationServices.getSettingsClient(context).checkLocationSettings(request)
            .addOnSuccessListener {
                ready()
            }
            .addOnFailureListener { e ->
                if (e is ResolvableApiException) {
                    try {
                        // A successful launch returns early, so the manual dialog is skipped. If
                        // the launch throws, the code falls through to the fallback below.
                        gpsLauncher.launch(IntentSenderRequest.Builder(e.resolution).build())
                        return@addOnFailureListener
                    } catch (_: Exception) {
                        // fall through
                    }
                }
                // Failures that cannot be resolved, and failed launches, end here: the message is
                // set and the manual location-settings dialog opens.
                message = texts.gateMessage(StartGate.ENABLE_GPS)
                dialog = GateDialog.LOCATION_SETTINGS
            }
    }

    // Reads the permission and location state fresh on every call, so changes made in system
    // settings are picked up. Only permanentlyDenied comes from remembered state.
    fun evaluate(): StartGate =
        startGateFor(hasPreciseLocation(context), permanentlyDenied, isGpsEnabled(context))

    // Fine and coarse permissions are requested together. The grants map is checked only for
    // coarse; precise is re-read from the system.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { grants ->
        val hasPrecise = hasPreciseLocation(context)
        // Hanya izin kasar yang diberikan: minta pengguna memilih lokasi presisi.
        val coarseOnly = !hasPrecise && grants[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        when {
            // Precise is now granted, so startGateFor can only return READY or ENABLE_GPS. The
            // else branch is there because the when must cover every StartGate value.
            hasPrecise -> {
                permanentlyDenied = false
                when (evaluate()) {
                    StartGate.READY -> ready()

                    StartGate.ENABLE_GPS -> requestGps()

                    else -> Unit
                }
            }

            // Only the message changes. No dialog opens, and the permanent-denial flag stays as it
            // was.
            coarseOnly -> {
                message = texts.preciseRequired
            }

            else -> {
                // requested is true because a request just finished. Without an Activity, the
                // rationale defaults to true, so the denial is treated as not permanent.
                permanentlyDenied = isPermanentlyDenied(
                    true,
                    context.findActivity()?.let {
                        ActivityCompat.shouldShowRequestPermissionRationale(
                            it,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                        )
                    } ?: true,
                )
                // A permanent denial opens the app-settings dialog. Any other denial only updates
                // the message, so the next run asks again.
                if (permanentlyDenied) {
                    message = texts.gateMessage(StartGate.OPEN_APP_SETTINGS)
                    dialog = GateDialog.APP_SETTINGS
                } else {
                    message = texts.gateMessage(StartGate.REQUEST_PERMISSION)
                }
            }
        }
    }

    // The dialog shows whenever this state is non-null. Confirm, dismiss and the Nanti button all
    // set it back to null.
    dialog?.let { target ->
        AlertDialog(
            onDismissRequest = { dialog = null },
            title = {
                Text(
                    if (target == GateDialog.APP_SETTINGS) {
                        "Izin Lokasi Diperlukan"
                    } else {
                        "GPS Belum Aktif"
                    },
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
            },
            text = {
                Text(
                    text = if (target == GateDialog.APP_SETTINGS) {
                        texts.appSettingsDialog
                    } else {
                        texts.gpsDialog
                    },
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            confirmButton = {
                Button(onClick = {
                    dialog = null
                    context.startActivity(
                        if (target == GateDialog.APP_SETTINGS) {
                            // Opens this app's own details page in system settings, identified by
                            // its package name.
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                data = Uri.fromParts("package", context.packageName, null)
                            }
                        } else {
                            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        },
                    )
                }) {
                    Text(
                        if (target == GateDialog.APP_SETTINGS) {
                            "Buka Pengaturan"
                        } else {
                            "Buka Pengaturan Lokasi"
                        },
                    )
                }
            },
            dismissButton = { TextButton(onClick = { dialog = null }) { Text("Nanti") } },
        )
    }

    // This is the action exposed as LocationGate.run. Each branch starts from a fresh evaluate().
    fun runGate() {
        when (evaluate()) {
            StartGate.READY -> ready()

            StartGate.REQUEST_PERMISSION -> permissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
            )

            // Opens only the dialog. The message keeps whatever value it already had.
            StartGate.OPEN_APP_SETTINGS -> dialog = GateDialog.APP_SETTINGS

            StartGate.ENABLE_GPS -> requestGps()
        }
    }
    // message is taken from state at this composition, while current and run are references to the
    // local functions above. Callers should therefore read the gate returned by the latest
    // composition.
    return LocationGate(message, ::evaluate, ::runGate)
}

/**
 * Only ACCESS_FINE_LOCATION counts, so a coarse-only grant returns false.
 */
private fun hasPreciseLocation(context: Context) =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED

private fun isGpsEnabled(context: Context): Boolean {
    // If the location service is missing or is not a LocationManager, this reports location as
    // off.
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    return manager != null && LocationManagerCompat.isLocationEnabled(manager)
}

/**
 * Follows the baseContext chain of ContextWrappers and returns the first Activity it finds. It
 * returns null if the chain ends without one.
 */
private fun Context.findActivity(): Activity? {
    var current = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
