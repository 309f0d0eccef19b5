package com.qualevio.armada.ui.components

/**
 * Whether the on-trip tracking restore should run: the role is driver, there is
 * an active trip and we are not already tracking that same trip.
 */
fun shouldResumeTracking(
    role: String?,
    activeTripId: Int?,
    isTracking: Boolean,
    trackingTripId: Int? = activeTripId,
): Boolean {
    // A null role never matches, so it gives false.
    if (!role.equals("driver", ignoreCase = true)) return false
    // A null, zero or negative trip id all mean no active trip.
    val id = activeTripId ?: 0
    if (id <= 0) return false
    // trackingTripId defaults to activeTripId, so any active tracking counts as this trip when it
    // is omitted.
    if (isTracking && trackingTripId == activeTripId) return false
    return true
}

/**
 * Whether the restore gate should run: when the driver has not been prompted yet,
 * or when the gate is ready and this trip differs from the last attempted one.
 */
fun shouldAutoResumeTracking(
    gate: StartGate,
    tripId: Int?,
    attemptedTripId: Int?,
    prompted: Boolean,
): Boolean = shouldAutoPrompt(prompted) || (gate == StartGate.READY && tripId != attemptedTripId)

/**
 * Pure decision: whether the auto-resume prompt should fire. Returns true only when
 * the driver was not asked yet.
 */
fun shouldAutoPrompt(alreadyPrompted: Boolean): Boolean = !alreadyPrompted

/** Short, actionable banner title. */
fun resumeBannerTitle(): String = "Lokasi perjalanan belum aktif"

/** Consistent action label per gate state; null means no button needed. */
fun resumeActionLabel(gate: StartGate): String? = when (gate) {
    // READY means nothing blocks tracking, so no button is shown.
    StartGate.READY -> null
    StartGate.REQUEST_PERMISSION -> "Izinkan Lokasi"
    StartGate.OPEN_APP_SETTINGS -> "Buka Pengaturan"
    StartGate.ENABLE_GPS -> "Aktifkan GPS"
}

/** The body text shown beneath the title in the banner. */
const val RESUME_BANNER_BODY = "Aktifkan izin lokasi & GPS agar posisi truk terkirim ke monitoring."
