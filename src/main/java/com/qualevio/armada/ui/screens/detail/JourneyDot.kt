/*
 * Bundles an order number, a pickup flag and a StepState value.
 */
package com.qualevio.armada.ui.screens.detail

data class JourneyDot(val order: Int, val isPickup: Boolean, val state: StepState)
