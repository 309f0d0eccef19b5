package com.qualevio.armada.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Null description keeps screen readers from reading the icon twice, since "Galeri" labels the
 * button. The Spacer adds an 8dp gap.
 */
val galeriButtonContent: @Composable (RowScope.() -> Unit) = {
    Icon(Icons.Outlined.PhotoLibrary, null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Galeri")
}

val catatanPengemudiTitle: @Composable (() -> Unit) = {
    Text("Catatan Pengemudi (Opsional)")
}

val catatanPengemudiExample: @Composable (() -> Unit) = {
    Text("Contoh: Barang sudah dibongkar dan diterima oleh Pak Satpam dalam kondisi utuh")
}
