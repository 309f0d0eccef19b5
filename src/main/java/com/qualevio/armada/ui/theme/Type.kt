/*
 * Sets up the app's Compose text styling. Two font families map bundled font files to weights, and
 * a private helper builds Geist sans styles that fill every Material 3 Typography slot. Three
 * standalone styles sit outside Typography: two for monospace values and one for large KPI
 * numbers. Compose chooses the font file whose weight matches each style. The mono family supplies
 * only Normal, Medium and SemiBold.
 */
package com.qualevio.armada.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.qualevio.armada.R

/**
 * Geist type system.
 */

val GeistFamily = FontFamily(
    Font(R.font.geist_regular,  FontWeight.Normal),
    Font(R.font.geist_medium,   FontWeight.Medium),
    Font(R.font.geist_semibold, FontWeight.SemiBold),
    Font(R.font.geist_bold,     FontWeight.Bold),
)

// Geist Mono Regular/Medium/SemiBold
val GeistMonoFamily = FontFamily(
    Font(R.font.geist_mono_regular,  FontWeight.Normal),
    Font(R.font.geist_mono_medium,   FontWeight.Medium),
    Font(R.font.geist_mono_semibold, FontWeight.SemiBold),
)

/**
 * Every style built here uses GeistFamily. letterSpacing defaults to 0.sp, so only calls that pass
 * a fourth argument get tracking. For example, titleMedium gets 16sp text on 22sp lines with no
 * tracking.
 */
private fun geistTextStyle(
    weight: FontWeight,
    size: TextUnit,
    lineHeight: TextUnit,
    letterSpacing: TextUnit = 0.sp,
) = TextStyle(
    fontFamily = GeistFamily,
    fontWeight = weight,
    fontSize = size,
    lineHeight = lineHeight,
    letterSpacing = letterSpacing,
)

/**
 * Tracking is negative at large sizes and turns positive at small ones: displayLarge at 40sp uses
 * -0.8sp, while labelSmall at 11sp uses 0.3sp. In every slot the line height is 4 to 8sp above the
 * font size.
 */
val Typography = Typography(
    // ── display ── 600 wt, tight tracking
    displayLarge   = geistTextStyle(FontWeight.SemiBold, 40.sp, 44.sp, (-0.8).sp),
    displayMedium  = geistTextStyle(FontWeight.SemiBold, 34.sp, 40.sp, (-0.6).sp),
    displaySmall   = geistTextStyle(FontWeight.SemiBold, 30.sp, 36.sp, (-0.5).sp),

    // ── headline ──
    headlineLarge  = geistTextStyle(FontWeight.SemiBold, 28.sp, 34.sp, (-0.4).sp),
    headlineMedium = geistTextStyle(FontWeight.SemiBold, 24.sp, 30.sp, (-0.3).sp),
    headlineSmall  = geistTextStyle(FontWeight.SemiBold, 22.sp, 28.sp, (-0.2).sp),

    // ── title ── 600
    titleLarge   = geistTextStyle(FontWeight.SemiBold, 20.sp, 26.sp, (-0.1).sp),
    titleMedium  = geistTextStyle(FontWeight.SemiBold, 16.sp, 22.sp),
    titleSmall   = geistTextStyle(FontWeight.SemiBold, 14.sp, 20.sp, 0.1.sp),

    // ── body ── 400 weight
    bodyLarge    = geistTextStyle(FontWeight.Normal,   16.sp, 24.sp),
    bodyMedium   = geistTextStyle(FontWeight.Normal,   14.sp, 20.sp),
    bodySmall    = geistTextStyle(FontWeight.Normal,   12.sp, 16.sp),

    // ── label ── 500
    labelLarge   = geistTextStyle(FontWeight.Medium, 14.sp, 20.sp),
    labelMedium  = geistTextStyle(FontWeight.Medium, 12.sp, 16.sp, 0.2.sp),
    labelSmall   = geistTextStyle(FontWeight.Medium, 11.sp, 16.sp, 0.3.sp),
)

// ─────────────────────────────────────────────────────────────────────────────
//  MonoTextStyle    : Geist Mono — 15sp/600/20lh
//  MonoCaptionStyle : Geist Mono — 12sp/500/16lh
//  KpiTextStyle     : KPI 대형 숫자 — 30sp/600/36lh, Geist Sans tnum
// ─────────────────────────────────────────────────────────────────────────────
val MonoTextStyle = TextStyle(
    fontFamily      = GeistMonoFamily,
    fontWeight      = FontWeight.SemiBold,
    fontSize        = 15.sp,
    lineHeight      = 20.sp,
)
/**
 * Uses the same mono family as MonoTextStyle, but at Medium weight with 12sp text on 16sp lines,
 * which matches bodySmall's size and line height.
 */
val MonoCaptionStyle = TextStyle(
    fontFamily      = GeistMonoFamily,
    fontWeight      = FontWeight.Medium,
    fontSize        = 12.sp,
    lineHeight      = 16.sp,
)
/**
 * "tnum" turns on the OpenType tabular-figures feature, which gives every digit the same advance
 * width. Numbers with the same digit count then line up and keep their width when the value
 * changes. Size, line height and tracking match displaySmall: 30sp, 36sp and -0.5sp.
 */
val KpiTextStyle = TextStyle(
    fontFamily          = GeistFamily,
    fontWeight          = FontWeight.SemiBold,
    fontSize            = 30.sp,
    lineHeight          = 36.sp,
    letterSpacing       = (-0.5).sp,
    fontFeatureSettings = "tnum",
)
