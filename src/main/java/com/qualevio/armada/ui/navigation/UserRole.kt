package com.qualevio.armada.ui.navigation

/**
 * Parsed user role.
 *
 * Unknown roles fall back to [DRIVER] so nothing crashes and the user still
 * sees valid tabs.
 */
enum class UserRole {
    ADMIN,
    PIC,
    DRIVER,
    MANAGER;

    companion object {
        /**
         * Lowercases and trims first, so " Admin " maps to ADMIN. Null and unrecognised values
         * both become DRIVER.
         */
        fun fromString(raw: String?): UserRole = when (raw?.lowercase()?.trim()) {
            "admin" -> ADMIN
            "pic" -> PIC
            "manager" -> MANAGER
            "driver" -> DRIVER
            else -> DRIVER // safe default
        }
    }
}
