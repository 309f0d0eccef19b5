/*
 * Every case except Success carries a message; Success instead carries the returned
 * TripCommandData.
 */
package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.TripCommandData

// Outcome of submitting a trip command.
sealed interface SubmissionResult {
    data class Success(val data: TripCommandData) : SubmissionResult
    data class StaleConflict(val message: String) : SubmissionResult
    data class LostAssignment(val message: String) : SubmissionResult
    /**
     * Only this case also keeps an actionId alongside its message.
     */
    data class RetryableError(val message: String, val actionId: String) : SubmissionResult
    data class Unready(val message: String) : SubmissionResult
}
