@file:Suppress("ktlint:standard:property-naming")

package com.qualevio.armada.ui.screens.administration

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each property holds a composable lambda that captures no state, so one shared instance serves
 * every caller and every recomposition.
 */
object `ComposableSingletons$TripCompletionDetailScreenKt` {
    /**
     * Screen readers announce the content description for this back icon, so keep it if the icon
     * changes.
     */
    internal val `lambda$1140805459`: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Kembali",
        )
    }
    /**
     * The RowScope receiver lets this fit a Row-based slot such as button content. The receiver
     * itself goes unused.
     */
    internal val `lambda$_385225343`: @Composable (RowScope.() -> Unit) = { ->
        Text("Muat ulang")
    }
    internal val `lambda$_1343954902`: @Composable (RowScope.() -> Unit) = { ->
        Text("Tutup")
    }
    internal val `lambda$1273241404`: @Composable (RowScope.() -> Unit) = { ->
        Text("Lihat trip di Riwayat")
    }
    internal val `lambda$_1097269059`: @Composable (RowScope.() -> Unit) = { ->
        Text("Ya, selesaikan")
    }
    internal val `lambda$31776788`: @Composable (RowScope.() -> Unit) = { ->
        Text("Hapus")
    }
    internal val `lambda$823036036`: @Composable () -> Unit = { ->
        Text("Semua hardcopy sudah dimasukkan?")
    }
    internal val `lambda$286159205`: @Composable (RowScope.() -> Unit) = { ->
        Text("Tambah Nomor SJ")
    }
    internal val `lambda$_1961909435`: @Composable () -> Unit = { ->
        Text(text = "Pastikan seluruh nomor dan scan Surat Jalan lengkap sebelum menyelesaikan administrasi trip.")
    }
    internal val `lambda$_636484183`: @Composable (RowScope.() -> Unit) = { ->
        Text("Hapus scan")
    }
    internal val `lambda$231222519`: @Composable (RowScope.() -> Unit) = { ->
        Text("Hapus scan lokal")
    }
    internal val `lambda$1341306933`: @Composable (RowScope.() -> Unit) = { ->
        Text("Pilih scan")
    }
    internal val `lambda$_498331860`: @Composable (RowScope.() -> Unit) = { ->
        Text("Kamera")
    }
    internal val `lambda$1922774591`: @Composable (RowScope.() -> Unit) = { ->
        Text("Periksa lagi")
    }
    internal val `lambda$820263073`: @Composable (RowScope.() -> Unit) = { ->
        Text("Selesaikan Trip")
    }
}
