/*
 * Holds one position fix, where speed and bearing may be absent.
 */
package com.qualevio.armada.data.tracking

data class LocationSample(
    val latitude: Double,
    val longitude: Double,
    val speedMps: Float? = null,
    val bearingDegrees: Float? = null,
)
