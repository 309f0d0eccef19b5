/*
 * Maps navigation route patterns to screens with fixed wire values for telemetry.
 */
package com.qualevio.armada.data.telemetry

enum class TelemetryScreen(val wireValue: String) {
    SPLASH("splash"),
    LOGIN("login"),
    MAIN("main"),
    CREATE_TRIP("create_trip"),
    TRIP_COMPLETION("trip_completion"),
    TRIP_DETAIL("trip_detail"),
    LIVE_MAP("live_map"),
    FLEET_MAP("fleet_map"),
    TRIP_EDIT("trip_edit"),
    MANIFEST_DETAIL("manifest_detail"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Matches the literal pattern text with its placeholders, so "trip_detail/{tripId}" gives
         * TRIP_DETAIL, while a filled route such as "trip_detail/7", or null, gives UNKNOWN. Trip
         * completion matches both with and without a trip id.
         */
        fun fromRoute(pattern: String?): TelemetryScreen = when (pattern) {
            "splash" -> SPLASH
            "login" -> LOGIN
            "main/{role}" -> MAIN
            "create_trip" -> CREATE_TRIP
            "trip_detail/{tripId}" -> TRIP_DETAIL
            "trip_edit/{tripId}" -> TRIP_EDIT
            "trip_completion", "trip_completion/{tripId}" -> TRIP_COMPLETION
            "manifest_detail/{manifestId}" -> MANIFEST_DETAIL
            "fleet_map/{role}" -> FLEET_MAP
            "live_map/{requestId}" -> LIVE_MAP
            else -> UNKNOWN
        }
    }
}
