package com.qualevio.armada.ui.screens.history

import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.ui.components.MonthShort
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private val DayKeyPattern = Regex("""\d{4}-\d{2}-\d{2}""")

// Day boundaries track WIB (Asia/Jakarta) wall-clock time. "Hari ini"/"Kemarin" is true in Indonesia
// regardless of the viewer's phone timezone.
private val WibZone: TimeZone = TimeZone.getTimeZone("Asia/Jakarta")

fun groupTripsByDate(trips: List<TripItem>): List<TripDateGroup> =
    trips
        .groupBy { trip -> dayKeyOf(trip.requestDate) }
        .map { (dayKey, items) -> TripDateGroup(dayKey, items) }

/** "2026-03-20" → "2026-03-20"; anything without a parseable YYYY-MM-DD prefix → "". */
fun dayKeyOf(requestDate: String?): String {
    val head = requestDate?.trim().orEmpty()
    // Anything too short to hold a date is grouped under "", the unknown-date group.
    if (head.length < 10) return ""
    val key = head.substring(0, 10)
    return if (DayKeyPattern.matches(key)) key else ""
}

/** Calendar.DATE-aware: "2026-03-01" → "2026-02-28". Returns null if [dayKey] isn't a valid YYYY-MM-DD. */
fun previousDayKey(dayKey: String): String? {
    if (!DayKeyPattern.matches(dayKey)) return null
    val parts = dayKey.split("-").map { it.toInt() }
    val (year, month, day) = parts
    val cal = Calendar.getInstance()
    // clear() zeroes the time fields. Non-lenient mode makes invalid dates throw instead of
    // rolling over.
    cal.clear()
    cal.isLenient = false
    try {
        cal.set(year, month - 1, day)
        cal.timeInMillis  // force validation (impossible dates like Feb 31 throw here, not silently roll over)
    } catch (e: IllegalArgumentException) {
        return null
    }
    // The subtraction crosses month and year edges: "2026-01-01" becomes "2025-12-31".
    cal.add(Calendar.DATE, -1)
    return String.format(
        Locale.US,
        "%04d-%02d-%02d",
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH) + 1,
        cal.get(Calendar.DAY_OF_MONTH),
    )
}

/** dayKey → "Hari ini" (== todayKey) / "Kemarin" (== previousDayKey(todayKey)) / "D MMM YYYY". */
fun dateGroupLabel(dayKey: String, todayKey: String): String {
    if (dayKey.isEmpty()) return "Tanggal tidak diketahui"
    if (!DayKeyPattern.matches(dayKey)) return dayKey
    if (dayKey == todayKey) return "Hari ini"
    // If todayKey is invalid, previousDayKey returns null and "Kemarin" never matches.
    if (dayKey == previousDayKey(todayKey)) return "Kemarin"
    val parts = dayKey.split("-").map { it.toInt() }
    val year = parts[0]
    val month = parts[1]
    val day = parts[2]
    // The pattern accepts "00" or "13", so the month is range-checked before indexing MonthShort.
    if (month !in 1..12) return dayKey
    return "$day ${MonthShort[month - 1]} $year"
}

/** WIB "today" key (yyyy-MM-dd) at [nowMillis]. */
fun todayKeyWib(nowMillis: Long = System.currentTimeMillis()): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = WibZone }.format(Date(nowMillis))
