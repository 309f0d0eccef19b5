package com.qualevio.armada.ui.screens.fleet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.FitScreen
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Stable @Composable lambdas used by FleetMapScreen.
 */
internal object FleetMapScreenSingletons {
    /**
     * These are held as object-level vals, so each recomposition passes the same lambda instance
     * instead of allocating a new one.
     */
    val fitScreenLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.FitScreen,
            contentDescription = "Tampilkan semua armada",
        )
    }
    val backLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Kembali",
        )
    }
    /**
     * The RowScope receiver lets these fill button content slots. The label text is visible on
     * screen.
     */
    val detailTripLambda: @Composable RowScope.() -> Unit = { Text("Detail Trip") }
    val focusLambda: @Composable RowScope.() -> Unit = { Text("Fokus") }
}
