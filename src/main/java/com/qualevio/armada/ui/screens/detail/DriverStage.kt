package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.SuratJalanDto
import com.qualevio.armada.data.model.TripItem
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

private fun TripStop.isPickup(): Boolean = stopType.equals("pickup", ignoreCase = true)
private fun TripStop.isDrop(): Boolean = stopType.equals("drop", ignoreCase = true)
private fun TripStop.isPending(): Boolean = stopStatus.equals("pending", ignoreCase = true)

/** Terminal DROP check: no remaining pending DROP stops after [stop]. */
fun isLastDrop(trip: TripItem, stop: TripStop): Boolean =
    trip.stops.none { it.isDrop() && it.isPending() && it.stopOrder > stop.stopOrder }

/** Terminal STOP check: nothing pending remains after [stop] (incl. queued PICKUPs). */
fun isLastStop(trip: TripItem, stop: TripStop): Boolean =
    trip.stops.none { it.isPending() && it.stopOrder > stop.stopOrder }

/** Resolve the driver stage from trip status + whether the truck arrived. */
fun driverStageFor(trip: TripItem, arrived: Boolean): DriverStage {
    // Trimmed and lowercased so that " Ongoing " and "ongoing" select the same stage.
    val status = trip.status.trim().lowercase()
    // Completed is checked before the active-stop lookup, so a finished trip with no pending stop
    // shows Finished rather than Inactive.
    if (status == "completed") return DriverStage.Finished

    // Without an active stop, even an approved or ongoing trip resolves to Inactive.
    val stop = activeStopForTrip(trip) ?: return DriverStage.Inactive

    return when (status) {
        "approved" -> DriverStage.ReadyToStart(stop)
        "ongoing" -> {
            // The first pickup is a pickup stop before any stop of the trip is finished.
            val isFirstPickup = stop.isPickup() && trip.stops.none { !it.isPending() }
            when {
                !arrived -> DriverStage.Heading(stop, isFirstPickup)
                stop.isPickup() -> DriverStage.AtPickup(stop, isFirstPickup)
                else -> DriverStage.AtDrop(
                    stop,
                    isLastDrop = isLastDrop(trip, stop),
                    isLastStop = isLastStop(trip, stop),
                )
            }
        }
        else -> DriverStage.Inactive
    }
}

// --- POD assignment ---------------------------------------------------------

/** Surat jalan still in the truck (delivered ones are excluded). */
fun remainingSuratJalan(trip: TripItem): List<SuratJalanDto> =
    trip.suratJalan.filter { !isSuratJalanDelivered(it) }

/** Auto vs manual SJ selection for a drop stop. */
fun dropSjSelectionMode(trip: TripItem, stop: TripStop): SjSelectionMode =
    if (remainingSuratJalan(trip).size <= 1 || isLastDrop(trip, stop)) SjSelectionMode.AUTO
    else SjSelectionMode.MANUAL

/**
 * Effective SJ selection for the drop form: auto = all remaining; manual = dialog
 * result (intersected with remaining).
 */
fun effectiveDropSelection(trip: TripItem, stop: TripStop, saved: Set<Int>): Set<Int> {
    val remaining = remainingSuratJalan(trip).map { it.sjId }.toSet()
    // With one SJ or fewer left, or at the last pending drop, everything left is auto-selected;
    // for example, three SJ left at a middle drop means manual selection.
    return when (dropSjSelectionMode(trip, stop)) {
        SjSelectionMode.AUTO -> remaining
        // Saved ids no longer in the truck are dropped; an empty saved set yields an empty
        // selection.
        SjSelectionMode.MANUAL -> saved.intersect(remaining)
    }
}

/** Next drop stop's name for the auto-mode hint, or null if unknown. */
fun nextDropName(trip: TripItem, stop: TripStop): String? =
    trip.stops
        .filter { it.isDrop() && it.isPending() && it.stopOrder > stop.stopOrder }
        .minByOrNull { it.stopOrder }
        ?.locationName
        ?.takeIf { it.isNotBlank() }

/** The document code, falling back to "SJ #id". */
fun sjLabel(sj: SuratJalanDto): String =
    sj.suratJalanNo.takeIf { it.isNullOrBlank().not() } ?: "SJ #${sj.sjId}"

/** Display name for a stop card — falls back to "Stop N" when unnamed. */
fun stopDisplayName(stop: TripStop): String =
    stop.locationName?.takeIf { it.isNotBlank() } ?: "Stop ${stop.stopOrder}"

/**
 * Drop SJ preview shown while on the way: manual mode asks to pick on arrival
 * and counts the SJ in the truck; auto mode names what will be dropped.
 */
fun headingSjInfo(trip: TripItem, stop: TripStop): String? {
    if (!stop.isDrop()) return null
    val remaining = remainingSuratJalan(trip)
    // With nothing left in the truck, no preview is shown in either mode.
    if (remaining.isEmpty()) return null
    return when (dropSjSelectionMode(trip, stop)) {
        SjSelectionMode.AUTO ->
            "Turun di sini: " + remaining.joinToString(", ") { sjLabel(it) }
        SjSelectionMode.MANUAL ->
            "Pilih SJ yang turun saat sampai (${remaining.size} SJ di truk)"
    }
}

/** Heading-card label: "Berikutnya" / "Menuju" followed by "Muat" or "Bongkar". */
fun headingLabel(stage: DriverStage.Heading): String {
    val verb = if (stage.stop.isPickup()) "Muat" else "Bongkar"
    return (if (stage.isFirstPickup) "Berikutnya · " else "Menuju · ") + verb
}

/** Start-arrival button label for the heading card. */
fun headingActionLabel(stage: DriverStage.Heading): String =
    if (stage.stop.isPickup()) "Mulai Muat (Pickup)" else "Mulai Bongkar (Drop)"

// --- journey trail ----------------------------------------------------------

/** Linear dot trail: done / current / pending, in stop order. */
fun journeyDots(trip: TripItem): List<JourneyDot> {
    val currentId = activeStopForTrip(trip)?.stopId
    return trip.stops.sortedBy { it.stopOrder }.mapIndexed { index, stop ->
        val state = when {
            // A finished stop is DONE even if it carries the current id; this check must run
            // first.
            !stop.isPending() -> StepState.DONE
            stop.stopId == currentId -> StepState.CURRENT
            else -> StepState.PENDING
        }
        // The dot number is the position in sorted order, not stopOrder: orders 10, 20, 30 become
        // dots 1, 2, 3.
        JourneyDot(index + 1, stop.isPickup(), state)
    }
}

/** "Stop 2 dari 4". */
fun journeyLabel(trip: TripItem): String {
    val total = trip.stops.size
    val current = activeStopForTrip(trip)
        ?: return "$total dari $total stop"
    // Position in sorted order: with stopOrder values 1, 3, 5 and the current stop at 3, this
    // gives "Stop 2 dari 3".
    val position = trip.stops.sortedBy { it.stopOrder }
        .indexOfFirst { it.stopId == current.stopId } + 1
    return "Stop $position dari $total"
}

// --- proof-of-delivery ------------------------------------------------------

/** One relation entry per finished stop, with SJ labels attached by stop id. */
fun proofEntries(trip: TripItem): List<ProofEntry> {
    val finished = trip.stops.filter { !it.isPending() }.sortedBy { it.stopOrder }
    return finished.map { stop ->
        val stopId = stop.stopId.toInt()
        // A pickup stop matches SJ by pickupStopId, and a drop stop matches by dropStopId.
        val linked = trip.suratJalan.filter { sj ->
            if (stop.isPickup()) sj.pickupStopId == stopId else sj.dropStopId == stopId
        }
        ProofEntry(
            stopName = stop.locationName?.takeIf { it.isNotBlank() } ?: "-",
            isPickup = stop.isPickup(),
            completedAt = shortTripDate(stop.completedAt),
            sjNos = linked.map { sjLabel(it) },
        )
    }
}

/** Done-state headline: "Trip selesai · <date>". */
fun finishedTitle(trip: TripItem): String {
    val date = shortTripDate(trip.completedDate)
    // Without a parsable completion date, the title omits the date part.
    return if (date != null) "Trip selesai · $date" else "Trip selesai"
}

/** Done-state summary: "N SJ diserahkan · M foto bukti". */
fun finishedSummary(trip: TripItem): String {
    val delivered = trip.suratJalan.count { isSuratJalanDelivered(it) }
    return "$delivered SJ diserahkan · ${trip.podPhotos.size} foto bukti"
}