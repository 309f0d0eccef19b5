package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.PodPhoto
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.model.TripStop

private val MonthNames = listOf("Jan", "Feb", "Mar", "Apr", "Mei", "Jun",
    "Jul", "Agu", "Sep", "Okt", "Nov", "Des")

/**
 * Anchored only at the start: seconds and anything after the minutes are ignored, and the time
 * part is optional.
 */
private val DateRegex = Regex("""^(\d{4})-(\d{2})-(\d{2})(?:[ T](\d{2}):(\d{2}))?""")

/**
 * Human date: "2026-07-09 13:45:00" → "9 Jul, 13:45". The day number
 * has no leading zero. Anything that doesn't match the "Y-m-d H:i" shape
 * is returned unchanged; blank/null → null.
 */
fun shortTripDate(raw: String?): String? {
    val r = raw?.trim().orEmpty()
    if (r.isEmpty()) return null
    val m = DateRegex.find(r) ?: return r
    val (year, month, day, hour, minute) = m.destructured
    // Month 00 or 13 falls outside the table, so the raw text is returned rather than throwing.
    val monthName = MonthNames.getOrNull(month.toInt() - 1) ?: return r
    val base = "${day.toInt()} $monthName"
    // An unmatched time group destructures to an empty string, so date-only input such as
    // "2026-07-09" yields just "9 Jul".
    return if (hour.isNotEmpty()) "$base, $hour:$minute" else base
}

/** Lifecycle steps of a trip with the state of each step. */
fun statusSteps(trip: TripItem): List<StatusStep> {
    val requestStep = StatusStep("Request", shortTripDate(trip.requestDate), StepState.DONE)
    // Declined and cancelled trips end after the request step, with no approval steps.
    when (trip.status.lowercase().trim()) {
        "declined" -> return listOf(
            requestStep,
            StatusStep("Ditolak", shortTripDate(trip.deniedDate), StepState.FAILED),
        )
        "cancelled" -> return listOf(
            requestStep,
            StatusStep("Dibatalkan", shortTripDate(trip.cancelDate), StepState.FAILED),
        )
    }
    // Steps before the current one are done; a completed trip has every step done.
    val currentIndex = when (trip.status.lowercase().trim()) {
        "approved" -> 1
        "ongoing" -> 2
        "completed" -> 3
        else -> 0
    }
    // "Berjalan" prefers started_at and falls back to trip_time_start.
    val times = listOf(trip.requestDate, trip.approvedDate, trip.startedAt ?: trip.tripTimeStart, trip.completedDate)
    return listOf("Request", "Disetujui", "Berjalan", "Selesai").mapIndexed { i, label ->
        val state = when {
            // Without this, a completed trip would mark "Selesai" as CURRENT, since index 3 equals
            // currentIndex.
            currentIndex == 3 -> StepState.DONE
            i < currentIndex -> StepState.DONE
            i == currentIndex -> StepState.CURRENT
            else -> StepState.PENDING
        }
        // times lines up index for index with the four labels, and a null time gives a step
        // without a date.
        StatusStep(label, shortTripDate(times[i]), state)
    }
}

/** Multi-stop timeline of a trip. Each stop carries its own completion
 * time; pending stops other than the active one stay pending. Trips without
 * multi-stop data collapse to the two-stop origin → destination fallback. */
fun routeStops(trip: TripItem): List<RouteStop> {
    if (trip.stops.isNotEmpty()) {
        val activeStopId = activeStopForTrip(trip)?.stopId
        // order is the position after sorting, so gaps in stopOrder never show.
        return trip.stops.sortedBy { it.stopOrder }.mapIndexed { i, s ->
            val ongoing = s.stopStatus.equals("pending", ignoreCase = true)
            val state = if (!ongoing) StepState.DONE
                else if (s.stopId == activeStopId) StepState.CURRENT else StepState.PENDING
            RouteStop(
                order = i + 1,
                isPickup = s.stopType.equals("pickup", ignoreCase = true),
                name = s.locationName?.takeIf { it.isNotBlank() } ?: "-",
                qty = s.qty.trim(),
                suratJalan = s.suratJalanNo?.trim().orEmpty(),
                state = state,
                completedAt = shortTripDate(s.completedAt),
            )
        }
    }
    // When only one name is blank, that stop still appears, shown as "-".
    if (trip.originName.isBlank() && trip.destinationName.isBlank()) return emptyList()
    return listOf(
        RouteStop(
            order = 1,
            isPickup = true,
            name = trip.originName.ifBlank { "-" },
            qty = trip.qtyPickup.trim(),
            suratJalan = "",
        ),
        RouteStop(
            order = 2,
            isPickup = false,
            name = trip.destinationName.ifBlank { "-" },
            qty = "",
            suratJalan = trip.suratJalanNo?.trim().orEmpty(),
        ),
    )
}

/** Proof-of-Delivery photos of a trip, ordered by sort order, then photo id. */
fun podPhotos(trip: TripItem): List<PodPhoto> =
    trip.podPhotos.filter { it.photoId > 0 }.sortedWith(compareBy({ it.sortOrder }, { it.photoId }))

/** URL of a PoD photo:
 * <apihost>/api/trips/pod-photo.php?request_id=<id>&photo_id=<id>. */
fun podPhotoUrl(baseUrl: String, requestId: Int, photoId: Long): String =
    "${baseUrl.trimEnd('/')}/api/trips/pod-photo.php?request_id=$requestId&photo_id=$photoId"

/** Digits-only number for an `https://wa.me/` link, or null if not dialable.
 * Indonesian locals are normalised (0812… → 62812…). */
fun whatsappNumber(phone: String?): String? {
    val digits = (phone ?: "").filter { it.isDigit() }
    // Digits are counted after separators are stripped, so "(021) 55" has 5 digits and is
    // rejected.
    if (digits.length < 6) return null
    return when {
        digits.startsWith("62") -> digits
        // "0812-3456" strips to "08123456" and becomes "628123456".
        digits.startsWith("0") -> "62" + digits.drop(1)
        else -> digits
    }
}

/** Effective phone for WhatsApp: the customer's phone wins, the trip's
 * customer_cp is only the fallback. Returns a dialable-looking string or null. */
fun contactPhone(trip: TripItem): String? {
    // A non-blank customer phone is returned untrimmed and skips the character check applied to
    // customer_cp.
    trip.customerPhone?.takeIf { it.isNotBlank() }?.let { return it }
    val legacy = trip.customerCp?.trim().orEmpty()
    return legacy.takeIf {
        // "+62 (812) 345" passes this check, but "ext. 12" fails on its letters.
        it.isNotEmpty() && it.all { c -> c.isDigit() || c in " +-()" } && it.count { c -> c.isDigit() } >= 6
    }
}

/** The pending stop with the lowest stop order. */
fun activeStopForTrip(trip: TripItem): TripStop? =
    trip.stops.filter { it.stopStatus.equals("pending", ignoreCase = true) }
        .minByOrNull { it.stopOrder }
