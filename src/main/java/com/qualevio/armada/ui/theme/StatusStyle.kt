package com.qualevio.armada.ui.theme

import androidx.compose.ui.graphics.Color

// Single source of truth for workflow status presentation.
fun statusVisual(status: String): StatusVisual = when (status.lowercase().trim()) {
    "waiting" -> StatusVisual("Menunggu Approval", Color(0xFFFEF3C7), Warning)
    "approved" -> StatusVisual("Disetujui", PrimaryContainer, Primary)
    "ongoing" -> StatusVisual("Berjalan", Color(0xFFDCFCE7), Success, live = true)
    "completed" -> StatusVisual("Selesai", Color(0xFFEEF1F5), Color(0xFF475569))
    "declined" -> StatusVisual("Ditolak", ErrorContainer, Error)
    "cancelled" -> StatusVisual("Dibatalkan", Color(0xFFF3F4F6), Color(0xFF6B7280))
    else -> StatusVisual(status, SurfaceVariant, OnSurfaceVariant)
}

// Driver-facing status labels (approved is shown as "Menunggu").
fun driverStatusVisual(status: String): StatusVisual = when (status.lowercase().trim()) {
    "approved" -> StatusVisual("Menunggu", Color(0xFFFEF3C7), Warning)
    else -> statusVisual(status)
}
