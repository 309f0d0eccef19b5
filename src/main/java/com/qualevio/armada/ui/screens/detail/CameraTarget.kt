/*
 * Closed set of camera targets: three are singletons, while SuratJalan and Receipt each carry an
 * Int.
 */
package com.qualevio.armada.ui.screens.detail

sealed interface CameraTarget {
    data object Cargo : CameraTarget
    data object Ground : CameraTarget
    data class SuratJalan(val index: Int) : CameraTarget
    data class Receipt(val sjId: Int) : CameraTarget
    data object Truck : CameraTarget
}
