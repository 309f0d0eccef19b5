/*
 * Wraps content in MaterialTheme with one fixed light color scheme, the app's shape scale and
 * Typography, so composables inside read these colors and shapes from MaterialTheme. The scheme is
 * built once from the palette constants, and any role not passed to lightColorScheme keeps that
 * function's default.
 */
package com.qualevio.armada.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

// Only a light scheme exists; no dark or dynamic color variant is used.
private val LightColorScheme: ColorScheme = lightColorScheme(
    primary = Primary,
    onPrimary = OnPrimary,
    primaryContainer = PrimaryContainer,
    onPrimaryContainer = OnPrimaryContainer,
    inversePrimary = InversePrimary,
    secondary = Secondary,
    onSecondary = OnSecondary,
    secondaryContainer = SecondaryContainer,
    onSecondaryContainer = OnSecondaryContainer,
    tertiary = Tertiary,
    onTertiary = OnTertiary,
    tertiaryContainer = TertiaryContainer,
    onTertiaryContainer = OnTertiaryContainer,
    background = Background,
    onBackground = OnBackground,
    surface = Surface,
    onSurface = OnSurface,
    surfaceVariant = SurfaceVariant,
    onSurfaceVariant = OnSurfaceVariant,
    surfaceTint = Primary,
    inverseSurface = InverseSurface,
    inverseOnSurface = InverseOnSurface,
    error = Error,
    onError = OnError,
    errorContainer = ErrorContainer,
    onErrorContainer = OnErrorContainer,
    outline = Outline,
    outlineVariant = OutlineVariant,
    surfaceBright = SurfaceBright,
    surfaceDim = SurfaceDim,
    surfaceContainerLowest = SurfaceContainerLowest,
    surfaceContainerLow = SurfaceContainerLow,
    surfaceContainer = SurfaceContainer,
    surfaceContainerHigh = SurfaceContainerHigh,
    surfaceContainerHighest = SurfaceContainerHighest,
)

/**
 * Takes no dark-mode or dynamic-color input, so the app looks the same under any system setting.
 */
@Composable
fun ArmadaTheme(content: @Composable () -> Unit) {
    // Screens must read colors through MaterialTheme.colorScheme for this palette to reach them.
    MaterialTheme(
        colorScheme = LightColorScheme,
        shapes = ArmadaShapes,
        typography = Typography,
        content = content,
    )
}
