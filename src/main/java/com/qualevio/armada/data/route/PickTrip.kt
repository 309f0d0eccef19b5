package com.qualevio.armada.data.route

import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.TripItem

/**
 * Memilih trip untuk [requestId] dari response daftar trip.
 *
 * Response yang tidak sukses dilempar sebagai [IllegalStateException] dengan pesan server, atau pesan
 * bawaan bila pesan server kosong.
 */
internal fun pickTrip(
    response: ApiResponse<List<TripItem>>,
    requestId: Int,
): TripItem? {
    // A blank or whitespace-only server message falls back to the default text.
    if (!response.success) error(response.message.ifBlank { "Gagal memuat trip" })
    // Null data counts as an empty list; with duplicate requestIds the first match wins.
    return response.data.orEmpty().firstOrNull { it.requestId == requestId }
}
