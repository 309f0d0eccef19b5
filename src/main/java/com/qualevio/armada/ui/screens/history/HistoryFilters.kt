package com.qualevio.armada.ui.screens.history

import java.util.Calendar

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
     * A blank query, status, origin or destination counts as unset. Any date filter makes the
     * filters active.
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
        // Without a preset, the manual bounds come back unchanged, and either may be null.
        val preset = datePreset ?: return startDateMillis to endDateMillis
        val end = localMidnight(nowMillis)
        // Calendar uses the default time zone, so stepping back follows local calendar days.
        return Calendar.getInstance().run {
            timeInMillis = end
            // For example, LAST_7_DAYS steps back 6 days to cover today plus six earlier days, and
            // TODAY leaves start equal to end.
            add(Calendar.DAY_OF_YEAR, -(preset.days - 1))
            timeInMillis to end
        }
    }
}
