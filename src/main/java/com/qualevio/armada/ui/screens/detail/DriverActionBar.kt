/*
 * Renders the driver's bottom action bar for the current stage: a status line, a swipe-to-confirm
 * control and, on the first pickup only, a location notice. The caller passes in the stage, the
 * missing-items text and the busy flags. The composable chooses which status line to show and
 * whether swiping is allowed. On the first pickup a swipe goes through the location gate's run,
 * and any gate message appears under the notice. On every other stage the swipe calls onConfirm
 * directly.
 */
package com.qualevio.armada.ui.screens.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.qualevio.armada.ui.components.rememberLocationGate
import com.qualevio.armada.ui.components.StartTripGateTexts
import com.qualevio.armada.ui.components.SwipeToConfirmButton
import com.qualevio.armada.ui.theme.Success

/** Bottom action bar: missing-items hint and swipe-to-confirm for the current stage. */
@Composable
fun DriverActionBar(
    stage: DriverStage,
    missing: String?,
    canConfirm: Boolean,
    isSubmitting: Boolean,
    isProcessingPhoto: Boolean,
    onMissingClick: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Only a pickup stage whose isFirstPickup flag is set turns on the gate routing and the notice
    // below.
    val isFirstPickup = stage is DriverStage.AtPickup && stage.isFirstPickup
    // Called on every composition, not only at a first pickup. Its run and message are used only
    // while isFirstPickup holds.
    val startGate = rememberLocationGate(StartTripGateTexts, onConfirm)
    Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 8.dp) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Status line priority: while submitting, nothing is shown. Otherwise a non-null
            // missing shows a tappable hint, and a null missing shows the complete text. For
            // example, isSubmitting = false and missing = null shows the Success-coloured line.
            if (isSubmitting) {
                // Nothing above the swipe button while submitting.
            } else if (missing != null) {
                TextButton(
                    onClick = onMissingClick,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The missing text is inserted as given, and the whole full-width button is
                    // the tap target for onMissingClick.
                    Text("Kurang: $missing  ›", style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.Center)
                }
            } else {
                Text(
                    "✓ Semua lengkap", style = MaterialTheme.typography.labelLarge,
                    color = Success, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // Both busy flags feed the label and also lock the swipe. With canConfirm = true and
            // isProcessingPhoto = true, the swipe stays disabled.
            SwipeToConfirmButton(
                label = stageSwipeLabel(stage, isSubmitting, isProcessingPhoto),
                onConfirm = if (isFirstPickup) startGate.run else onConfirm,
                enabled = canConfirm && !isSubmitting && !isProcessingPhoto,
            )
            if (isFirstPickup) {
                Row(
                    modifier = Modifier.padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Icon(
                        Icons.Filled.LocationOn,
                        contentDescription = null,
                        Modifier.padding(top = 1.dp).size(14.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    Text(
                        "Izin lokasi & GPS diperlukan selama perjalanan.",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Shown only when the gate exposes a non-null message, in the error colour under
                // the notice.
                startGate.message?.let {
                    Text(
                        it,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        }
    }
}
