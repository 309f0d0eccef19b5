package com.qualevio.armada.ui.screens.detail

/**
 * Contextual action offered on the detail screen.
 */
enum class DetailAction {
    APPROVE_DECLINE,

    START,

    OPEN_TASK,

    POD,

    /**
     * Stands for "no contextual action", so callers need not pass a nullable action.
     */
    NONE,
}
