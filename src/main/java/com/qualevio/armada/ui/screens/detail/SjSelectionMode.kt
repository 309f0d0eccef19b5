package com.qualevio.armada.ui.screens.detail

/**
 * SjSelectionMode: Enum untuk mode pemilihan Surat Jalan.
 */
enum class SjSelectionMode {
    /**
     * There are only two modes, so an exhaustive when must handle both.
     */
    AUTO,
    
    MANUAL
}
