/*
 * Adds press feedback and a staggered entrance to composables, both turned off when the system
 * animator duration scale is zero. pressScale follows the pressed state of an interaction source
 * and shrinks the element slightly. appear fades and slides an element in after a delay based on
 * its index.
 */
package com.qualevio.armada.ui.components

import android.content.Context
import android.provider.Settings
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.delay

/**
 * Token durasi & gerak Armada.
 */
object Motion {
    /** Durasi standar (ms). */
    const val ShortMs: Int = 150

    /** Durasi appear per-item (ms). */
    const val AppearMs: Int = 220

    /** Geser ringan saat appear (dp). */
    const val AppearSlideDp: Float = 12f

    /** Stagger antar item appear (ms). */
    const val AppearStaggerMs: Long = 30L

    /** Ambang jumlah item untuk animasi appear. */
    const val AppearMaxItems: Int = 8

    /** Ambang jumlah item yang di-stagger saat appear. */
    const val AppearMaxStaggered: Int = 6

    /** Skala saat ditekan. */
    const val PressedScale: Float = 0.98f
}

fun Modifier.pressScale(interactionSource: InteractionSource): Modifier = composed {
    val context = LocalContext.current
    // The setting is read once and remembered, so it is not checked again when the element
    // recomposes.
    val enabled = remember { animationsEnabled(context) }
    val pressed by interactionSource.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (enabled && pressed) Motion.PressedScale else 1f,
        animationSpec = tween(Motion.ShortMs),
        label = "pressScale"
    )
    // Scaling in the graphics layer leaves the layout size unchanged.
    graphicsLayer { scaleX = scale; scaleY = scale }
}

fun Modifier.appear(index: Int): Modifier {
    // Indices outside 0..7 get the modifier back unchanged and are shown at once.
    if (!shouldAppear(index)) return this
    return composed {
        val context = LocalContext.current
        val enabled = remember { animationsEnabled(context) }
        // Starting at 1 when animations are off makes the effect skip, so the item is fully
        // visible immediately.
        val progress = remember { Animatable(if (enabled) 0f else 1f) }

        // Keyed on Unit, so it runs once each time the element enters composition.
        LaunchedEffect(Unit) {
            if (progress.value < 1f) {
                delay(appearDelayMs(index))
                progress.animateTo(
                    targetValue = 1f,
                    animationSpec = tween(durationMillis = Motion.AppearMs)
                )
            }
        }

        graphicsLayer {
            alpha = progress.value
            // Slide up from 12dp below the final position while fading in.
            translationY = (1f - progress.value) * Motion.AppearSlideDp * density
        }
    }
}

fun shouldAppear(index: Int): Boolean = index in 0 until Motion.AppearMaxItems

/**
 * Each index adds 30 ms up to index 6, so index 4 waits 120 ms and index 7 is capped at 180 ms.
 */
fun appearDelayMs(index: Int): Long = index.coerceIn(0, Motion.AppearMaxStaggered) * Motion.AppearStaggerMs

// Animations count as disabled when the system animator duration scale is set to zero.
fun animationsEnabled(context: Context): Boolean {
    // Falls back to 1 when the setting is absent, which counts as enabled.
    val duration = Settings.Global.getFloat(
        context.contentResolver,
        Settings.Global.ANIMATOR_DURATION_SCALE,
        1f
    )
    return duration != 0f
}
