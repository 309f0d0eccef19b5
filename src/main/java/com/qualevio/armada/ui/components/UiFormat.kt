package com.qualevio.armada.ui.components

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

private val ServerTimeZone: TimeZone = TimeZone.getTimeZone("Asia/Jakarta")

/**
 * Indexed by Calendar.MONTH (0 = January), so the order must stay.
 */
val MonthShort = arrayOf(
    "Jan", "Feb", "Mar", "Apr", "Mei", "Jun",
    "Jul", "Agu", "Sep", "Okt", "Nov", "Des"
)

private val Whitespace = Regex("\\s+")

/** Splits a name into its whitespace-separated words, ignoring blanks. */
private fun words(name: String): List<String> =
    name.trim().split(Whitespace).filter { it.isNotEmpty() }

/** First character (code point), uppercased — safe for multi-byte glyphs. */
private fun String.firstGlyph(): String {
    // Throws on an empty string; words() never yields one.
    val end = offsetByCodePoints(0, 1)
    return substring(0, end).uppercase()
}

/** Up-to-two-letter initials ("Sari Wijaya" -> "SW"); "?" for an empty name. */
fun initialsOf(name: String): String {
    val parts = words(name)
    if (parts.isEmpty()) return "?"
    return parts.take(2).joinToString("") { it.firstGlyph() }
}

/** The first name only ("Sari Wijaya" -> "Sari"); empty string for a blank name. */
fun firstNameOf(name: String): String = words(name).firstOrNull().orEmpty()

/** "pic" -> "PIC"; otherwise capitalize the first letter (e.g. "staff" -> "Staff"). */
fun formatRoleLabel(raw: String): String {
    val t = raw.trim()
    if (t.isEmpty()) return ""
    if (t.equals("pic", ignoreCase = true)) return "PIC"
    val lower = t.lowercase()
    return lower.replaceFirstChar { it.uppercaseChar() }
}

/**
 * Parses a server timestamp ("yyyy-MM-dd HH:mm:ss" or with a 'T' separator) as
 * Waktu Indonesia Barat (Asia/Jakarta), not UTC.
 */
fun parseServerTimestamp(value: String): Long? {
    val normalized = value.trim()
    // Anything shorter than "yyyy-MM-dd HH:mm:ss" (19 characters) cannot hold a full timestamp, so
    // it returns null instead of throwing.
    if (normalized.length < 19) return null
    return try {
        // SimpleDateFormat is not thread-safe, so each call builds its own instance.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
            timeZone = ServerTimeZone
            isLenient = false
        }
        // Only the first 19 characters are read, so fractional seconds or a zone suffix such as
        // ".000Z" are dropped and the time is read as Jakarta time.
        format.parse(normalized.substring(0, 19).replace('T', ' '))?.time
    } catch (_: ParseException) {
        null
    }
}

/**
 * Relative activity time ("Baru saja", "5 mnt lalu", …); older than a week shows the date.
 * Falls back to the first 16 characters of the raw value when it cannot be parsed.
 */
fun formatRelativeTime(createdAt: String, nowMillis: Long): String {
    val ts = parseServerTimestamp(createdAt) ?: return createdAt.take(16)
    // A timestamp in the future gives negative seconds and shows "Baru saja".
    val sec = (nowMillis - ts) / 1000

    if (sec < 60L) return "Baru saja"
    if (sec < 3600L) return "${sec / 60} mnt lalu"
    if (sec < 86400L) return "${sec / 3600} j lalu"
    if (sec < 604800L) return "${sec / 86400} hari lalu"

    // Uses the same zone as parsing so the shown day matches the server's date; MONTH is 0-based,
    // indexing MonthShort directly.
    val cal = Calendar.getInstance(ServerTimeZone).apply { timeInMillis = ts }
    return "${cal.get(Calendar.DAY_OF_MONTH)} ${MonthShort[cal.get(Calendar.MONTH)]} ${cal.get(Calendar.YEAR)}"
}
