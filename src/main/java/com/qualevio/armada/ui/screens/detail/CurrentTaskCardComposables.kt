package com.qualevio.armada.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Slot lambdas for the current task card, each created once as an object val.
 */
internal object CurrentTaskCardComposables {
    val sjExampleHint: @Composable () -> Unit = {
        Text("Contoh: SJ-2026-001")
    }
    /**
     * The icon has no contentDescription because the text next to it labels the button.
     */
    val addOtherSjButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text("Tambah SJ lain")
    }
    val reselectItemButtonContent: @Composable RowScope.() -> Unit = {
        Text("Pilih ulang barang")
    }
    /**
     * The example note gives who received the cargo, where, and in what condition.
     */
    val receivedExampleHint: @Composable () -> Unit = {
        Text("Contoh: Diterima Pak Budi di gudang 2, kondisi baik")
    }
}
