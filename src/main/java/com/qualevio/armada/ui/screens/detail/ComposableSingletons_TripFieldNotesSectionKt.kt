package com.qualevio.armada.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * These composable lambdas are single shared instances, so each call site receives the same object
 * on every recomposition.
 */
internal object `ComposableSingletons$TripFieldNotesSectionKt` {
    // TextButton label: load the previous report
    internal val `lambda$1904279602`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Muat laporan sebelumnya",
        )
    }

    // TextButton label: retry
    internal val `lambda$-1570696084`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Coba lagi",
        )
    }

    /**
     * The content description is the only label accessibility services get for this icon-only
     * control.
     */
    internal val `lambda$478900744`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Tutup laporan",
        )
    }

    internal val `lambda$-617432794`: @Composable () -> Unit = {
        Text(
            text = "Ceritakan kendalanya",
        )
    }

    internal val `lambda$-314545403`: @Composable () -> Unit = {
        Text(
            text = "Contoh: Masih antre masuk gudang.",
        )
    }

    /**
     * The icon has no content description because the text beside it already labels the same
     * button, so screen readers announce it only once.
     */
    internal val `lambda$573028771`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.PhotoCamera,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )

        Spacer(Modifier.width(6.dp))
        Text(
            text = "Tambah foto kendala",
        )
    }

    /**
     * This icon is always white, whatever the theme's content color.
     */
    internal val `lambda$-1523235448`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Tutup foto",
            tint = Color.White,
        )
    }
}
