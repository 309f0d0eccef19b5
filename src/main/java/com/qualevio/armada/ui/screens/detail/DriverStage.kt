package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.TripStop

/**
 * A single, unified view of where the driver is in a booking.
 */
sealed interface DriverStage {
    /** No actionable assignment on this booking for this role. */
    data object Inactive : DriverStage

    /** Trip not started yet. */
    data class ReadyToStart(val stop: TripStop) : DriverStage

    /** Started, not yet at this stop's pickup location. */
    data class Heading(val stop: TripStop, val isFirstPickup: Boolean) : DriverStage

    /** At a pickup location. */
    data class AtPickup(val stop: TripStop, val isFirstPickup: Boolean) : DriverStage

    /** At a drop location. */
    data class AtDrop(val stop: TripStop, val isLastDrop: Boolean, val isLastStop: Boolean) : DriverStage

    /** All stops complete. */
    data object Finished : DriverStage
}
