/*
 * Normalizes raw role strings into telemetry roles with fixed wire values.
 */
package com.qualevio.armada.data.telemetry

import java.util.Locale

enum class TelemetryRole(val wireValue: String) {
    ADMIN("admin"),
    PIC("pic"),
    DRIVER("driver"),
    MANAGER("manager"),
    LOGGED_OUT("logged_out"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Trims and lowercases with the root locale, so " Driver " becomes DRIVER. Null means
         * logged out, and any other text, blank included, becomes UNKNOWN.
         */
        fun fromRaw(raw: String?): TelemetryRole =
            when (raw?.trim()?.lowercase(Locale.ROOT)) {
                "admin" -> ADMIN
                "pic" -> PIC
                "driver" -> DRIVER
                "manager" -> MANAGER
                null -> LOGGED_OUT
                else -> UNKNOWN
            }
    }
}
