/*
 * Holds the trip-history filter state and applies it to a list of TripItem. applyHistoryFilters
 * resolves the date bounds once through dateRange, then keeps only trips that pass every
 * criterion, where a blank or null criterion passes everything. Trip dates are parsed to local
 * midnight, so they line up with the midnight bounds. The origin and destination option lists use
 * the same stop-name extraction as matching, so every offered choice can match.
 */
package com.qualevio.armada.ui.screens.history

import com.qualevio.armada.data.model.TripItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * State filter riwayat.
 */
data class HistoryFilters(
    val query: String = "",
    val status: String? = null,
    val origin: String? = null,
    val destination: String? = null,
    val datePreset: DatePreset? = null,
    val startDateMillis: Long? = null,
    val endDateMillis: Long? = null,
) {
    /** Ada filter tanggal bila preset terpilih atau salah satu batas terisi. */
    val hasDateFilter: Boolean
        get() = datePreset != null || startDateMillis != null || endDateMillis != null

    /**
     * Blank text criteria count as unset here, the same way applyHistoryFilters treats them.
     */
    val isActive: Boolean
        get() = query.isNotBlank() ||
            !status.isNullOrBlank() ||
            !origin.isNullOrBlank() ||
            !destination.isNullOrBlank() ||
            hasDateFilter

    /**
     * Batas tanggal aktif sebagai (start, end) epoch millis. Preset N hari mengembalikan
     * [midnight hari ini - (N-1) hari, midnight hari ini]; tanggal manual dikembalikan apa adanya.
     */
    fun dateRange(nowMillis: Long = System.currentTimeMillis()): Pair<Long?, Long?> {
        // A preset takes precedence, and manual start and end are ignored while it is set.
        val preset = datePreset ?: return startDateMillis to endDateMillis
        val end = localMidnight(nowMillis)
        return Calendar.getInstance().run {
            timeInMillis = end
            // Example: with LAST_7_DAYS and now at 15:00, end is today 00:00 and start is six days
            // earlier at 00:00, giving seven inclusive days. TODAY gives start equal to end.
            add(Calendar.DAY_OF_YEAR, -(preset.days - 1))
            timeInMillis to end
        }
    }
}

/** Start of the given instant in the user's local timezone (Calendar-based). */
fun localMidnight(millis: Long): Long {
    // Calendar.getInstance uses the device's default time zone, so midnight follows device
    // settings.
    val cal = Calendar.getInstance()
    cal.timeInMillis = millis
    cal.set(Calendar.HOUR_OF_DAY, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
    return cal.timeInMillis
}

/** Parse TripItem.requestDate (usually "yyyy-MM-dd" possibly with time part) to local-midnight millis. */
fun parseTripDateMillis(dateStr: String?): Long? {
    if (dateStr.isNullOrBlank()) return null
    // Keeps only the date head, so a value like "yyyy-MM-dd HH:mm" is cut to "yyyy-MM-dd".
    val head = dateStr.substring(0, minOf(10, dateStr.length))
    return try {
        // The formatter uses the default time zone, so the result is local midnight and compares
        // directly with the dateRange bounds.
        SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(head)?.time
    } catch (_: Exception) {
        null
    }
}

private fun TripItem.originNames(): List<String> = stopNames("pickup", originName)

private fun TripItem.destinationNames(): List<String> = stopNames("drop", destinationName)

/**
 * A trip with stops but none of this type yields an empty list and does not use the fallback.
 */
private fun TripItem.stopNames(stopType: String, fallback: String): List<String> {
    val values = if (stops.isEmpty()) {
        listOf(fallback)
    } else {
        stops
            .filter { it.stopType.equals(stopType, ignoreCase = true) }
            .map { it.locationName.orEmpty() }
    }
    return values.filter { it.isNotBlank() }
}

/**
 * Deduplication ignores case and keeps the first spelling seen.
 */
fun historyOriginOptions(trips: List<TripItem>): List<String> =
    trips.flatMap { it.originNames() }
        .distinctBy { it.lowercase() }
        .sortedBy { it.lowercase() }

fun historyDestinationOptions(trips: List<TripItem>): List<String> =
    trips.flatMap { it.destinationNames() }
        .distinctBy { it.lowercase() }
        .sortedBy { it.lowercase() }

fun applyHistoryFilters(
    trips: List<TripItem>,
    f: HistoryFilters,
    nowMillis: Long = System.currentTimeMillis(),
): List<TripItem> {
    // Computed once, so every trip is checked against the same bounds.
    val (fromDate, toDate) = f.dateRange(nowMillis)
    return trips.filter { trip ->
        val matchesQuery = f.query.isBlank() ||
            listOf(trip.platNo, trip.approvalNo, trip.seNo).any { it.contains(f.query, ignoreCase = true) }
        val matchesStatus = f.status.isNullOrBlank() || trip.status.equals(f.status, ignoreCase = true)
        val matchesOrigin = f.origin.isNullOrBlank() || trip.originNames().any { it.equals(f.origin, true) }
        val matchesDest = f.destination.isNullOrBlank() || trip.destinationNames().any { it.equals(f.destination, true) }
        val tripDate = parseTripDateMillis(trip.requestDate)
        // A trip with a missing or unparseable date fails whenever either bound is set.
        val matchesFrom = fromDate == null || (tripDate != null && tripDate >= fromDate)
        // A trip dated exactly toDate passes: the range is inclusive.
        val matchesTo = toDate == null || (tripDate != null && tripDate <= toDate)
        matchesQuery && matchesStatus && matchesOrigin && matchesDest && matchesFrom && matchesTo
    }
}
