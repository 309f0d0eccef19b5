package com.qualevio.armada.data.route

/**
 * Why a route cannot be shown.
 */
enum class RouteNote { NoCoordinates, LoadFailed }
