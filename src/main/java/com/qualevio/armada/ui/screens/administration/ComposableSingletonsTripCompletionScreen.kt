@file:Suppress("ktlint:standard:property-naming")

package com.qualevio.armada.ui.screens.administration

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * These lambdas capture nothing, so one instance is reused across recompositions rather than
 * rebuilt.
 */
object `ComposableSingletons$TripCompletionScreenKt` {
    internal val `lambda$1514940815`: @Composable (RowScope.() -> Unit) = { ->
        Text("Muat ulang")
    }
    /**
     * The LazyItemScope receiver makes these lazy-list item bodies. The scope itself goes unused.
     */
    internal val `lambda$1116643202`: @Composable (LazyItemScope.() -> Unit) = { ->
        CircularProgressIndicator()
    }
    internal val `lambda$_954104007`: @Composable (LazyItemScope.() -> Unit) = { ->
        Text(text = "Semua administrasi trip sudah tuntas.")
    }
    internal val `lambda$_1295716377`: @Composable (LazyItemScope.() -> Unit) = { ->
        Text(text = "Lengkapi nomor dan scan Surat Jalan setelah perjalanan selesai.")
    }
    /**
     * Screen readers announce this content description. Without it the back control has no spoken
     * label.
     */
    internal val `lambda$271103201`: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Kembali",
        )
    }
}
