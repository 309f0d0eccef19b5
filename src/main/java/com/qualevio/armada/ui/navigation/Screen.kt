/*
 * Defines the app's navigation routes as one sealed hierarchy. Each object's route is a fixed
 * pattern, with placeholders in braces, and its createRoute fills that placeholder with a concrete
 * value.
 */
package com.qualevio.armada.ui.navigation

sealed class Screen(val route: String) {
    data object Splash : Screen("splash")
    data object Login : Screen("login")
    data object Main : Screen("main/{role}") {
        fun createRoute(role: String) = "main/$role"
    }
    data object CreateTrip : Screen("create_trip")
    data object TripDetail : Screen("trip_detail/{tripId}") {
        fun createRoute(id: Int) = "trip_detail/$id"
    }
    data object TripEdit : Screen("trip_edit/{tripId}") {
        fun createRoute(id: Int) = "trip_edit/$id"
    }
    data object TripCompletion : Screen("trip_completion")
    /**
     * This shares the trip_completion prefix with TripCompletion and differs only by the trailing
     * id segment.
     */
    data object TripCompletionDetail : Screen("trip_completion/{tripId}") {
        fun createRoute(id: Int) = "trip_completion/$id"
    }
    data object FleetMap : Screen("fleet_map/{role}") {
        fun createRoute(role: String) = "fleet_map/$role"
    }
    data object LiveMap : Screen("live_map/{requestId}") {
        fun createRoute(requestId: Int) = "live_map/$requestId"
    }
    /**
     * The manifest id is a Long, unlike trip ids, so createRoute(42L) gives "manifest_detail/42".
     */
    data object ManifestDetail : Screen("manifest_detail/{manifestId}") {
        fun createRoute(manifestId: Long) = "manifest_detail/$manifestId"
    }
}
