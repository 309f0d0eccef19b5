package com.qualevio.armada.ui.screens.admin

// Advisory route check result: either hidden or a message shown as warning or info.

sealed interface RouteCheckState {
    data object Hidden : RouteCheckState
    /**
     * warning true shows the warning tone; false shows the info tone.
     */
    data class Advice(val text: String, val warning: Boolean) : RouteCheckState
}
