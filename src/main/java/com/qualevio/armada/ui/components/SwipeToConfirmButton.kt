/*
 * Draws a pill-shaped track with a circular thumb that the user drags to the right to confirm an
 * action, and also offers an accessibility click that confirms directly. Composition state holds
 * the measured track width, the thumb's offset and a confirmed flag. The track width determines
 * maxX, which both bounds the drag and sets the commit point. Horizontal drags move the thumb
 * directly. On release, a coroutine either animates the thumb to the end, fires the callback and
 * animates it back, or just animates it home. While confirmed is true, further drags and releases
 * are ignored.
 */
package com.qualevio.armada.ui.components

import androidx.compose.animation.core.animate
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardDoubleArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

// Thumb drag distance, as a fraction of the track's draggable range, that counts as commit.
private const val ConfirmThreshold = 0.85f

// How long the thumb stays at the end after confirming, before it resets.
private const val ResetDelayMs = 600L

/**
 * Fixed height of the track.
 */
private val TrackHeight = 56.dp

// Diameter of the draggable thumb.
private val ThumbSize = 48.dp

// Inset of the thumb from the track edge.
private val TrackPadding = 4.dp

/**
 * Swipe-to-confirm control: drag the thumb across the track past [ConfirmThreshold]
 * to trigger [onConfirm]. The label fades out as the thumb moves; after confirming
 * the thumb returns to the start. Releasing short of the threshold snaps it back.
 */
@Composable
fun SwipeToConfirmButton(
    label: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    val density = LocalDensity.current
    // The pointerInput block is keyed only on enabled and maxX, so it reads onConfirm through this
    // holder to call the newest callback without restarting the gesture detector.
    val latestOnConfirm by rememberUpdatedState(onConfirm)

    // Stays 0 until the first layout pass, so maxX is 0 and dragging is off until the track is
    // measured.
    var trackWidthPx by remember { mutableIntStateOf(0) }
    var thumbX by remember { mutableFloatStateOf(0f) } // thumb's left edge, px
    // Stays true for the whole snap, callback and reset sequence, so a new drag during it cannot
    // move the thumb or fire onConfirm again.
    var confirmed by remember { mutableStateOf(false) }

    val thumbPx = with(density) { ThumbSize.toPx() }
    val paddingPx = with(density) { TrackPadding.toPx() }
    // This is the thumb's travel inside the padded track. For example, with a 360px track, a 48px
    // thumb and 4px padding, maxX = 360 - 48 - 8 = 304. The commit point is then 0.85 × 304 =
    // 258.4px.
    val maxX = (trackWidthPx - thumbPx - paddingPx * 2f).coerceAtLeast(0f)
    // Progress drives the label fade, where alpha = 1 - 1.5 × progress. The label is fully hidden
    // once the thumb passes two thirds of maxX.
    val progress = if (maxX > 0f) (thumbX / maxX).coerceIn(0f, 1f) else 0f

    val thumbShape = CircleShape

    // The track merges its children's semantics, so accessibility services see one button named by
    // the label.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(TrackHeight)
            .alpha(if (enabled) 1f else 0.5f)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.secondaryContainer)
            .onSizeChanged { trackWidthPx = it.width }
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = label
                // An accessibility click calls the callback immediately, without the animation or
                // haptics. The action is not registered when the control is disabled.
                if (enabled) onClick(label) { latestOnConfirm(); true }
            }
    ) {
        // Label is centered in the space right of the thumb and fades out as the thumb moves.
        Text(
            text = label,
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(
                    start = ThumbSize + TrackPadding,
                    end = 16.dp,
                )
                .alpha(((1f - progress * 1.5f)).coerceIn(0f, 1f)),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelLarge,
        )

        // Thumb: draggable circle offset horizontally by thumbX.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .offset { IntOffset((paddingPx + thumbX).roundToInt(), 0) }
                .size(ThumbSize)
                .clip(thumbShape)
                .background(MaterialTheme.colorScheme.primary)
                .pointerInput(enabled, maxX) {
                    // Keying on maxX restarts this block when the track resizes, so the clamp and
                    // the threshold use the current width. Gestures are not handled at all when
                    // the control is disabled or the track is too narrow.
                    if (!enabled || maxX <= 0f) return@pointerInput
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            if (confirmed) return@detectHorizontalDragGestures
                            scope.launch {
                                // The position is read when the finger lifts, so only the final
                                // position decides whether to commit.
                                if (thumbX >= maxX * ConfirmThreshold) {
                                    confirmed = true
                                    // Snap the thumb to the end, confirm, then reset after a short pause.
                                    animate(thumbX, maxX) { value, _ -> thumbX = value }
                                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                    latestOnConfirm()
                                    // Holds the thumb at the end so the confirmation is visible
                                    // before the reset.
                                    delay(ResetDelayMs)
                                    animate(thumbX, 0f) { value, _ -> thumbX = value }
                                    // Cleared only after the return animation ends, which
                                    // re-enables dragging.
                                    confirmed = false
                                } else {
                                    // A release below the threshold returns the thumb to the start
                                    // without calling onConfirm.
                                    animate(thumbX, 0f) { value, _ -> thumbX = value }
                                }
                            }
                        },
                        onDragCancel = {
                            scope.launch {
                                // A cancelled gesture also sends the thumb home.
                                animate(thumbX, 0f) { value, _ -> thumbX = value }
                            }
                        },
                        onHorizontalDrag = { change, dragAmount ->
                            if (confirmed) return@detectHorizontalDragGestures
                            change.consume()
                            thumbX = (thumbX + dragAmount).coerceIn(0f, maxX)
                        },
                    )
                },
            contentAlignment = Alignment.Center,
        ) {
            // Decorative icon, since the merged track semantics already carry the label.
            Icon(
                imageVector = Icons.Filled.KeyboardDoubleArrowRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
    }
}
