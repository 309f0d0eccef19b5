package com.qualevio.armada.data.route

/** A map position in degrees. */
data class LatLng(val latitude: Double, val longitude: Double)
