package com.qualevio.armada.data.route

import com.qualevio.armada.data.model.TripItem

/**
 * Memuat data trip pendamping sebuah rute. Pemilihan trip dari daftar response dilakukan oleh [pickTrip].
 */
fun interface TripLoader {
    /** Data trip untuk [requestId]; `null` bila tidak ditemukan. */
    suspend fun load(requestId: Int): TripItem?
}
