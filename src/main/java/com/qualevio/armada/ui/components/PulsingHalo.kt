package com.qualevio.armada.ui.components

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Pulsing halo radius + opacity curve. */
private const val HaloPeriodMs = 1600
private const val HaloMaxScale = 2.2f
private const val HaloStartAlpha = 0.40f

/** Steady-state halo intensity when animations are disabled. */
private const val HaloStaticScale = 1.6f
/**
 * The static scale of 1.6 equals the animated scale at mid-cycle.
 */
private const val HaloStaticAlpha = 0.25f

/**
 * An outward-pulsing translucent halo of [color] behind a solid dot. Animates radius + opacity with an
 * ease-out curve on an infinite 1.6s loop; it is cosmetic and therefore gated on [animationsEnabled] —
 * with animations disabled the halo sits at steady, slightly-amplified opacity. Used by [LiveDot].
 */
@Composable
fun PulsingHalo(
    color: Color,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Remembered without a key, so the setting is read once and stays fixed while this call
    // remains in composition; later changes are not picked up here.
    val animations = remember { animationsEnabled(context) }

    // The transition is created conditionally, but `animations` never changes after the first
    // read, so the composition's call order stays stable.
    val progress = if (animations) {
        val transition = rememberInfiniteTransition(label = "halo")
        val animated by transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = HaloPeriodMs, easing = LinearOutSlowInEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "haloProgress",
        )
        animated
    } else {
        null
    }

    Box(
        modifier = modifier
            .size(size)
            .graphicsLayer {
                // Animated: grow + fade over the cycle. Gated off: a fixed, slightly-amplified halo.
                val scale = if (progress == null) HaloStaticScale else 1f + progress * (HaloMaxScale - 1f)
                // Opacity falls from 0.40 to 0 over the cycle. The scale snaps back from 2.2 to 1
                // on restart at zero opacity, so the reset is not seen.
                val alpha = if (progress == null) HaloStaticAlpha else HaloStartAlpha * (1f - progress)
                scaleX = scale
                scaleY = scale
                this.alpha = alpha
            }
            .background(color, CircleShape),
    )
}

/**
 * A small status dot — a solid [color] dot. When [pulsing] (the live state) it is accompanied by a
 * pulsing halo of the same colour. [pulsing] defaults to true.
 */
@Composable
fun LiveDot(
    color: Color,
    modifier: Modifier = Modifier,
    size: Dp = 8.dp,
    pulsing: Boolean = true,
) {
    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        if (pulsing) {
            // Box stacks children in call order, so the halo is placed first and sits beneath the
            // solid dot.
            PulsingHalo(color = color, size = size)
        }
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(color),
        )
    }
}
