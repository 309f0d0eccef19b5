package com.qualevio.armada.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * App-wide button shape + heights, so the buttons share one look.
 */
private val ButtonShape = RoundedCornerShape(12.dp)
/**
 * Used as a minimum through heightIn, so content taller than 52dp still grows the button instead
 * of being clipped.
 */
val ButtonHeight = 52.dp

/** Slightly shorter, for tighter spots. */
val ButtonHeightCompact = 48.dp

/** Error-colored filled button colors, for destructive primary actions. */
@Composable
fun destructiveButtonColors() = ButtonDefaults.buttonColors(
    containerColor = MaterialTheme.colorScheme.error,
    contentColor = MaterialTheme.colorScheme.onError,
)

/** Filled primary button with the app-wide shape, a minimum height, and a tactile press-scale. */
@Composable
fun ArmadaButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    minHeight: Dp = ButtonHeight,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    content: @Composable RowScope.() -> Unit,
) {
    // Shared between the Button and pressScale so the button's press state drives the scale.
    val source = remember { MutableInteractionSource() }
    // Colors come from the caller, so destructiveButtonColors() plugs in here without a separate
    // variant.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = minHeight).pressScale(source),
        enabled = enabled,
        shape = ButtonShape,
        colors = colors,
        interactionSource = source,
        content = content,
    )
}

/**
 * Outlined button with the app-wide shape + minimum height. Pass [destructive] = true for a
 * red-tinted, red-bordered variant.
 */
@Composable
fun ArmadaOutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    minHeight: Dp = ButtonHeight,
    destructive: Boolean = false,
    content: @Composable RowScope.() -> Unit,
) {
    // Remembered so the press state survives recomposition. A fresh source on each recomposition
    // would drop an in-progress press and reset the scale.
    val source = remember { MutableInteractionSource() }
    // Read once so the text color and the border use the same error color.
    val error = MaterialTheme.colorScheme.error
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = minHeight).pressScale(source),
        enabled = enabled,
        shape = ButtonShape,
        colors = if (destructive) {
            // Only the content color changes. The container keeps the outlined default.
            ButtonDefaults.outlinedButtonColors(contentColor = error)
        } else {
            ButtonDefaults.outlinedButtonColors()
        },
        border = if (destructive) {
            // Half-alpha error color for the destructive border.
            BorderStroke(1.dp, error.copy(alpha = 0.5f))
        } else {
            // The default border takes enabled so it dims when the button is disabled. The
            // destructive stroke above is built without it.
            ButtonDefaults.outlinedButtonBorder(enabled)
        },
        interactionSource = source,
        content = content,
    )
}

/** Filled-tonal button with the app-wide shape + minimum height. */
@Composable
fun ArmadaTonalButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    minHeight: Dp = ButtonHeight,
    content: @Composable RowScope.() -> Unit,
) {
    val source = remember { MutableInteractionSource() }
    // No colors parameter, so this always uses the theme's tonal defaults.
    FilledTonalButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = minHeight).pressScale(source),
        enabled = enabled,
        shape = ButtonShape,
        interactionSource = source,
        content = content,
    )
}
