/*
 * Three exclusive cases: no target, a single latitude/longitude point, or a south-west-north-east
 * box.
 */
package com.qualevio.armada.ui.components

sealed interface FitPlan {
    data object None : FitPlan
    data class Center(val latitude: Double, val longitude: Double) : FitPlan
    data class Bounds(val south: Double, val west: Double, val north: Double, val east: Double) : FitPlan
}
