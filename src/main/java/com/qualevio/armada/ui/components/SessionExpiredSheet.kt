package com.qualevio.armada.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Sheet over any screen once the server refused the session. It cannot be dismissed: the only way
 * on is "Login Kembali" ([onLoginAgain]).
 */
@Composable
fun SessionExpiredSheet(onLoginAgain: () -> Unit) {
    BackHandler {}
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { it != SheetValue.Hidden },
    )
    ArmadaSheet(
        onDismissRequest = {},
        sheetState = sheetState,
        isDismissable = false,
        showDragHandle = false,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SheetHero(
                icon = Icons.Filled.Lock,
                title = "Sesi Berakhir",
                body = "Sesi login Anda sudah berakhir. Silakan login kembali untuk melanjutkan.",
                container = MaterialTheme.colorScheme.errorContainer,
                onContainer = MaterialTheme.colorScheme.onErrorContainer,
            )
            ArmadaButton(onClick = onLoginAgain, modifier = Modifier.fillMaxWidth()) {
                Text("Login Kembali")
            }
        }
    }
}
