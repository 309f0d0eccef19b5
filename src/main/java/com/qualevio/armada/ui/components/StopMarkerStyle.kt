/*
 * Marker sizes in dp or sp and ARGB colours used by StopMarkerIcons. The renderer multiplies every
 * size by screen density, and the stop kind picks the badge colour.
 */
package com.qualevio.armada.ui.components

internal const val BADGE_DP = 26f

internal const val RING_DP = 2f

internal const val GAP_DP = 2f

internal const val PILL_PAD_X_DP = 7f

internal const val PILL_HEIGHT_DP = 18f

internal const val MAX_PILL_DP = 140f

internal const val NAME_SP = 10.5f

internal const val NUMBER_SP = 12f

internal val NAVY = 0xFF1E4E79.toInt()

internal val BORDER = 0x33000000

internal val PICKUP_COLOR = 0xFF034C9D.toInt()

internal val DROP_COLOR = 0xFF2C91C4.toInt()
