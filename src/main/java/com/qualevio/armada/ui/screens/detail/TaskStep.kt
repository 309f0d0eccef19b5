/*
 * Describes one numbered step with display texts, a completion flag and an optional missing note.
 */
package com.qualevio.armada.ui.screens.detail

data class TaskStep(
    val id: TaskStepId,
    val number: Int,
    val title: String,
    val hint: String,
    val progress: String,
    val summary: String,
    val isComplete: Boolean,
    val missing: String?,
    val optional: Boolean = false,
)
