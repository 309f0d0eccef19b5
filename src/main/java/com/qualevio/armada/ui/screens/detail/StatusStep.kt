/*
 * Pairs a label and optional date with a StepState for one step.
 */
package com.qualevio.armada.ui.screens.detail

data class StatusStep(val label: String, val date: String?, val state: StepState)
