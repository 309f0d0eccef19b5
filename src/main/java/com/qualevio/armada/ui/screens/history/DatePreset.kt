package com.qualevio.armada.ui.screens.history

/** Rentang tanggal cepat: "Hari ini", "7 hari terakhir", "30 hari terakhir". */
enum class DatePreset(val label: String, val days: Int) {
    /**
     * days counts today too, so TODAY is a single day.
     */
    TODAY("Hari ini", 1),
    LAST_7_DAYS("7 hari terakhir", 7),
    LAST_30_DAYS("30 hari terakhir", 30),
}
