package com.qualevio.armada.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Held as top-level values, so each lambda is created once and the same instance is passed on
 * every recomposition. The RowScope receiver matches the Material3 Button content slot.
 */
internal val allowNotificationButtonContent: @Composable RowScope.() -> Unit = {
    Text("Izinkan Notifikasi")
}

/**
 * Has the same RowScope signature as the allow button, so either can fill a button's content.
 */
internal val laterButtonContent: @Composable RowScope.() -> Unit = {
    Text("Nanti Saja")
}

internal val notificationDialogTitle: @Composable () -> Unit = {
    Text(
        text = "Izin Notifikasi Dibutuhkan",
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium
    )
}

internal val notificationDialogText: @Composable () -> Unit = {
    Text(
        text = "Aplikasi Armada Logistics membutuhkan izin notifikasi agar Anda dapat menerima pembaruan status armada, persetujuan trip dari PIC, dan penugasan supir secara langsung di perangkat ini.",
        style = MaterialTheme.typography.bodyMedium
    )
}
