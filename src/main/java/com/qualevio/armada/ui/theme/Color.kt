/*
 * Defines the app's fixed light palette as top-level Compose colors, pairing each role color with
 * an on-color for text and icons drawn over it. Theme.kt passes most of these into
 * lightColorScheme, and the status helpers reuse several, so one constant can tint both Material
 * components and workflow status chips.
 */
package com.qualevio.armada.ui.theme

import androidx.compose.ui.graphics.Color

// Light-only palette. No dark theme.
val Primary = Color(0xFF034C9D)
/**
 * Each value is an ARGB literal; the leading FF byte makes it fully opaque.
 */
val OnPrimary = Color(0xFFFFFFFF)
val PrimaryContainer = Color(0xFFE3EDF8)
val OnPrimaryContainer = Color(0xFF032F63)
val InversePrimary = Color(0xFFA9C7EE)

val Secondary = Color(0xFF4B6584)
val OnSecondary = Color(0xFFFFFFFF)
val SecondaryContainer = Color(0xFFE9EEF5)
val OnSecondaryContainer = Color(0xFF1E3A5F)

val Tertiary = Color(0xFF2C91C4)
val OnTertiary = Color(0xFFFFFFFF)
val TertiaryContainer = Color(0xFFDDF0F9)
val OnTertiaryContainer = Color(0xFF0B4A66)

val Background = Color(0xFFF5F7FA)
val OnBackground = Color(0xFF0F172A)

val Surface = Color(0xFFFFFFFF)
val OnSurface = Color(0xFF0F172A)
val SurfaceVariant = Color(0xFFEEF2F6)
val OnSurfaceVariant = Color(0xFF64748B)

val SurfaceDim = Color(0xFFDDE3EA)
val SurfaceBright = Color(0xFFFFFFFF)
val SurfaceContainerLowest = Color(0xFFFFFFFF)
val SurfaceContainerLow = Color(0xFFF8FAFC)
val SurfaceContainer = Color(0xFFF1F4F8)
val SurfaceContainerHigh = Color(0xFFEBEFF4)
val SurfaceContainerHighest = Color(0xFFE4E9F0)

val InverseSurface = Color(0xFF1E293B)
val InverseOnSurface = Color(0xFFF1F5F9)

val Outline = Color(0xFF94A3B8)
val OutlineVariant = Color(0xFFE7EAEF)

// Workflow status semantics (M3 has no success/warning token).
val Success = Color(0xFF15803D)
/**
 * Warning also colors the waiting status and the driver's approved label, so changing it moves
 * both.
 */
val Warning = Color(0xFFB45309)
/**
 * Error is both the scheme's error role and the declined status text color.
 */
val Error = Color(0xFFB91C1C)

val OnSuccess = Color(0xFFFFFFFF)
val OnWarning = Color(0xFFFFFFFF)
val OnError = Color(0xFFFFFFFF)

val ErrorContainer = Color(0xFFFEE2E2)
val OnErrorContainer = Color(0xFF7F1D1D)

// "Live" indicator dot (same green as Success).
val LiveGreen = Color(0xFF15803D)
