package com.qualevio.armada.ui.screens.dashboard

import com.qualevio.armada.data.model.TripItem

/**
 * Aturan trip "aktif": hanya trip dengan status `waiting`, `approved`, atau `ongoing` —
 * selain itu dianggap bukan trip aktif dan difilter keluar.
 */
private val ACTIVE_STATUSES = setOf("waiting", "approved", "ongoing")

/** Aktifnya trip hanya ditentukan dari status — tidak bergantung pada perbandingan
 * waktu di sisi client. */
internal fun isActiveTrip(status: String): Boolean = status.trim().lowercase() in ACTIVE_STATUSES

/**
 * Statuses are trimmed and lowercased first, so " Ongoing" counts as active.
 */
internal fun List<TripItem>.activeTrips(): List<TripItem> = filter { isActiveTrip(it.status) }

/**
 * Trip aktif bagi driver — `approved`/`ongoing`. `waiting` (belum disetujui)
 * sengaja dikecualikan.
 */
private val DRIVER_ACTIVE_STATUSES = setOf("approved", "ongoing")

internal fun isDriverActiveTrip(status: String): Boolean =
    status.trim().lowercase() in DRIVER_ACTIVE_STATUSES

internal fun List<TripItem>.driverActiveTrips(): List<TripItem> =
    filter { isDriverActiveTrip(it.status) }

/**
 * Trip yang boleh terlihat oleh driver — semua status kecuali `waiting`
 * dan `declined`.
 */
private val HIDDEN_FROM_DRIVER_STATUSES = setOf("waiting", "declined")

/**
 * Any status not listed, including unknown ones, is visible to the driver.
 */
internal fun isVisibleToDriver(status: String): Boolean =
    status.trim().lowercase() !in HIDDEN_FROM_DRIVER_STATUSES

internal fun List<TripItem>.visibleToDriver(): List<TripItem> =
    filter { isVisibleToDriver(it.status) }

/** Trip yang ditugaskan ke [userId] saja. */
internal fun List<TripItem>.assignedTo(userId: Int): List<TripItem> =
    filter { it.driverId == userId }

/**
 * Urut FIFO (request paling awal di atas); [TripItem.requestDate] kosong di bawah,
 * lalu berdasarkan [TripItem.requestId].
 */
private val FIFO_ORDER: Comparator<TripItem> = compareBy(
    { it.requestDate?.trim().isNullOrEmpty() },
    { it.requestDate?.trim().takeIf { date -> !date.isNullOrEmpty() } },
    { it.requestId }
)

/**
 * Trip aktif driver urut FIFO, dipisah jadi trip `ongoing` pertama dan
 * trip lainnya.
 */
internal fun List<TripItem>.driverOverview(): DriverOverview {
    // Sorting first makes the in-progress pick the earliest-requested ongoing trip.
    val sorted = driverActiveTrips().sortedWith(FIFO_ORDER)
    // Null when no trip is ongoing; every active trip then goes to incoming.
    val inProgress = sorted.firstOrNull { it.status.trim().equals("ongoing", ignoreCase = true) }
    // Identity check removes only the chosen instance, even if another item compares equal to it.
    val incoming = sorted.filter { it !== inProgress }
    return DriverOverview(inProgress, incoming)
}
