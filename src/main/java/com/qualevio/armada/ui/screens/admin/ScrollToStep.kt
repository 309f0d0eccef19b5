/*
 * Scrolls to a step's measured card position, leaving 16 pixels above it.
 */
package com.qualevio.armada.ui.screens.admin

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableIntState

suspend fun scrollToStep(step: Int, scrollState: ScrollState, card1Y: MutableIntState, card2Y: MutableIntState, card3Y: MutableIntState, card4Y: MutableIntState) {
    val targetY = when (step) {
        1 -> card1Y.intValue - 16
        2 -> card2Y.intValue - 16
        3 -> card3Y.intValue - 16
        4 -> card4Y.intValue - 16
        else -> 0
    }.coerceAtLeast(0)
    
    scrollState.animateScrollTo(targetY)
}
