package com.qualevio.armada.ui.components

/** Arah/aksi swipe yang tersedia untuk sebuah trip, ditentukan dari status-nya. */
enum class SwipeAction {
    /** Approved → mulai perjalanan. */
    START,

    /** Ongoing → selesaikan tugas (Proof of Delivery). */
    POD,

    /** Status lain → tidak ada aksi swipe. */
    NONE,
}
