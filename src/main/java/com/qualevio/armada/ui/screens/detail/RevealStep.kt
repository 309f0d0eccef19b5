/*
 * Brings a step into view; getValue throws NoSuchElementException when its id has no requester.
 */
package com.qualevio.armada.ui.screens.detail

import androidx.compose.foundation.relocation.BringIntoViewRequester

internal suspend fun revealStep(requesters: Map<TaskStepId, BringIntoViewRequester>, step: TaskStep) {
    requesters.getValue(step.id).bringIntoView()
}
