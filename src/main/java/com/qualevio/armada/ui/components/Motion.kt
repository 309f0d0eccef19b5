package com.qualevio.armada.ui.components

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
