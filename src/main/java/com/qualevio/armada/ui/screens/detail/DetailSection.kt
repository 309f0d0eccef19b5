package com.qualevio.armada.ui.screens.detail

/** Section ids of the detail screen. */
enum class DetailSection {
    /**
     * Reordering these changes each entry's ordinal and the order of entries().
     */
    HEADER, LIVE_TRACKING, PROGRESS, JOURNEY, CURRENT_TASK, FIELD_NOTES, ROUTE, PROOF, DOCUMENTS, NOTES,
}
