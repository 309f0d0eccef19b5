/*
 * Pure rules for trip permissions, whether a trip counts as history, and cargo quantity text. Role
 * and status strings are lowercased and trimmed before comparison. canonicalCargoQty turns user
 * input into a fixed three-decimal form, and displayCargoQty shortens such a string again for
 * display.
 */
package com.qualevio.armada.domain.trip

fun canCreateTrip(role: String): Boolean {
    val normalized = role.lowercase().trim()
    return normalized == "admin" || normalized == "it" || normalized == "it_administrator"
}

fun canEditTrip(status: String, adminStatus: String?, isIt: Boolean): Boolean {
    return when (status.lowercase().trim()) {
        "ongoing", "waiting", "approved" -> true
        "completed" -> isIt
        else -> false
    }
}

/**
 * Cancelled and declined trips are always history. A completed trip is history at once for
 * ordinary roles, but for admin or IT roles only once its admin status is "completed" or
 * "not_required". A null admin status counts as "pending", so it stays out.
 */
fun isInHistory(status: String, adminStatus: String?, role: String): Boolean {
    val s = status.lowercase().trim()
    val aStatus = adminStatus?.lowercase()?.trim() ?: "pending"
    val r = role.lowercase().trim()
    val isAdm = (r == "admin" || r == "it" || r == "it_administrator")

    return when (s) {
        "cancelled", "declined" -> true
        "completed" -> {
            if (!isAdm) true
            else aStatus == "completed" || aStatus == "not_required"
        }
        else -> false
    }
}

/**
 * Accepts a dot or comma with up to three decimals, so "007,5" becomes "7.500". It returns null
 * for "0", for "12.3456", for more than nine whole digits, and for any other text.
 */
fun canonicalCargoQty(raw: String): String? {
    val match = Regex("^([0-9]+)(?:[.,]([0-9]{1,3}))?$").matchEntire(raw.trim()) ?: return null
    val whole = match.groupValues[1].trimStart('0').ifEmpty { "0" }
    val decimal = match.groupValues[2].padEnd(3, '0')
    if (whole.length > 9 || (whole == "0" && decimal == "000")) return null
    return "$whole.$decimal"
}

/**
 * "7.500" becomes "7.5" and "7.000" becomes "7". Input with no dot, such as "100", is returned
 * unchanged, so its zeros survive.
 */
fun displayCargoQty(raw: String): String {
    val trimmed = raw.trim()
    if (!trimmed.contains('.')) return trimmed
    return trimmed.trimEnd('0').trimEnd('.').ifEmpty { "0" }
}

fun canFinalizeAdministration(
    status: String,
    numbers: List<String>,
    imageCount: Int
): Boolean {
    val isCompleted = status.lowercase().trim() == "completed"
    val hasNumber = numbers.any { it.isNotBlank() }
    return isCompleted && hasNumber && imageCount >= 1
}
