package com.qualevio.armada.ui.screens.detail

// Runs the given suspend `write` operation.
internal class EnqueueInspectionWriteRunner(private val write: suspend () -> Unit) {
    /**
     * Exceptions from write propagate to the caller; nothing is caught here.
     */
    suspend fun execute() = write()
}
