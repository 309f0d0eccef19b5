/*
 * Models route loading as exactly one of idle, loading, a ready plan, or an unavailable note.
 */
package com.qualevio.armada.data.route

/** Keadaan pemuatan rute. */
sealed interface RouteState {
    data object Idle : RouteState
    data object Loading : RouteState
    data class Ready(val plan: RoutePlan) : RouteState
    data class Unavailable(val note: RouteNote) : RouteState
}
