package com.qualevio.armada.ui.screens.manager

/** Quick-select range for the Rekap. */
enum class RecapRange(val label: String) { TODAY("Hari ini"), WEEK("Minggu ini"), MONTH("Bulan ini") }
