/*
 * Pairs each trip filter tab with its displayed label and status key.
 */
package com.qualevio.armada.ui.screens.admin

enum class TripFilterTab(val label: String, val statusKey: String) {
    ALL("Semua", "all"),
    WAITING("Menunggu Approval", "waiting"),
    APPROVED("Disetujui", "approved"),
    ONGOING("Berjalan", "ongoing")
}
