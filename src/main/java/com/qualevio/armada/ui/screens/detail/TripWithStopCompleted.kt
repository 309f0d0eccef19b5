package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.SuratJalanDto
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.model.TripStop

/**
 * Local update of [trip]: marks [stopId] completed and uses [tripStatus]
 * when provided, otherwise leaves the trip status untouched. SJs listed in
 * [deliveredSjIds] are marked delivered, and SJs in [pickedUp] that are not
 * already on the trip are appended to its surat jalan.
 */
internal fun tripWithStopCompleted(
  trip: TripItem,
  stopId: Long,
  tripStatus: String? = null,
  pickedUp: List<SuratJalanDto> = emptyList(),
  deliveredSjIds: Set<Int> = emptySet(),
): TripItem {
  // IDs already on the trip. Picked-up SJs with these IDs are dropped, so repeating a call adds no
  // copies.
  val known = trip.suratJalan.map { it.sjId }.toSet()
  // Delivered marks apply only to SJs already on the trip, never to appended picked-up ones.
  return trip.copy(
    status = tripStatus ?: trip.status,
    stops = trip.stops.map { stop ->
      if (stop.stopId == stopId) stop.copy(stopStatus = "completed") else stop
    },
    suratJalan = trip.suratJalan.map { sj ->
      if (sj.sjId in deliveredSjIds) sj.copy(status = "delivered") else sj
    } + pickedUp.filter { it.sjId !in known },
  )
}
