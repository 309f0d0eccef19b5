/*
 * Holds the currently expanded step id with callbacks to toggle or open a step.
 */
package com.qualevio.armada.ui.screens.detail

class StepExpansion(
    val expandedId: TaskStepId?,
    val toggle: (TaskStepId) -> Unit,
    val open: (TaskStepId) -> Unit,
)
