package com.qualevio.armada.ui.screens.admin

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableIntState

/**
 * Scrolls to 16 above the step's recorded card Y, clamped to 0; any other step scrolls to the top.
 */
suspend fun scrollToStep(step: Int, scrollState: ScrollState, card1YDelegate: MutableIntState, card2YDelegate: MutableIntState, card3YDelegate: MutableIntState, card4YDelegate: MutableIntState) {
    val targetY = when (step) {
        1 -> card1YDelegate.intValue - 16
        2 -> card2YDelegate.intValue - 16
        3 -> card3YDelegate.intValue - 16
        4 -> card4YDelegate.intValue - 16
        else -> 0
    }.coerceAtLeast(0)
    
    scrollState.animateScrollTo(targetY)
}
