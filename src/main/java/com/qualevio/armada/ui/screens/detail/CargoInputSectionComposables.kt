package com.qualevio.armada.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Slot lambdas for the cargo input section, held as vals in an object so each is built once and
 * every caller passes the same instance. Button contents take a RowScope receiver because they
 * fill a Button's row. Their icons have a null contentDescription because the text beside them
 * already labels the button. The delete icon stands alone, so it carries its own description.
 */
internal object CargoInputSectionComposables {
    // ── Remove item ─────────────────────────────────────────────────
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Hapus barang",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }

    // ── Jenis Barang ────────────────────────────────────────────────
    val jenisBarangLabel: @Composable () -> Unit = {
        Text("Jenis Barang (Opsional)")
    }

    val jenisBarangHint: @Composable () -> Unit = {
        Text("Misal: Sparepart, Filter, Oli")
    }

    // ── Qty & Satuan ────────────────────────────────────────────────
    val qtyLabel: @Composable () -> Unit = {
        Text("Qty *")
    }

    /**
     * The hint shows that fractional quantities are allowed and written with a comma as the
     * decimal separator.
     */
    val qtyHint: @Composable () -> Unit = {
        Text("1 atau 0,5")
    }

    val satuanLabel: @Composable () -> Unit = {
        Text("Satuan *")
    }

    // ── Tambah Barang button ────────────────────────────────────────
    val addItemButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            "Tambah Barang",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge
        )
    }

    // ── Foto Muatan button ──────────────────────────────────────────
    val takePhotoButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.CameraAlt,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(
            "Lanjut: Ambil Foto Muatan",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge
        )
        Spacer(Modifier.width(6.dp))
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }
}
