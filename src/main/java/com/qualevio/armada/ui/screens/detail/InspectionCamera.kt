package com.qualevio.armada.ui.screens.detail

class InspectionCamera(
    val processingTarget: CameraTarget?,
    val launch: (CameraTarget) -> Unit
) {
    /**
     * A non-null target means a capture is busy, and only one can be at a time.
     */
    val isProcessing: Boolean get() = processingTarget != null
}
