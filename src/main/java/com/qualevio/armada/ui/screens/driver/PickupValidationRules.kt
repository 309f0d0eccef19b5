package com.qualevio.armada.ui.screens.driver

import com.qualevio.armada.data.model.CargoInput
import com.qualevio.armada.domain.trip.canonicalCargoQty

internal const val MAX_PICKUP_CARGO_PHOTOS = 2
/**
 * MIN and MAX are both 2, so the legacy range 2..2 accepts exactly two photos, the same as
 * REQUIRED_PICKUP_CARGO_PHOTOS. Changing one constant alone makes the two pickup checks disagree.
 */
internal const val MIN_PICKUP_CARGO_PHOTOS = 2
internal const val REQUIRED_PICKUP_CARGO_PHOTOS = 2

/**
 * Pickup: ≥1 cargo, tiap item qty + unit wajib; tepat 2 foto kargo sebelum berangkat.
 */
internal fun canConfirmPickup(items: List<CargoInput>, photoCount: Int): Boolean =
    items.isNotEmpty() &&
        items.all { c -> !canonicalCargoQty(c.qty).isNullOrBlank() && c.unit.isNotBlank() } &&
        photoCount == REQUIRED_PICKUP_CARGO_PHOTOS


/**
 * Draft surat jalan: sjNo + photoFile keduanya wajib.
 *
 * @param sjs daftar draft (harus ≥1 untuk berangkat)
 * @param cargoCount jumlah foto kargo (harus dalam MIN..MAX sebelum berangkat)
 */
internal fun canConfirmPickupLegacy(sjs: List<SuratJalanDraft>, cargoCount: Int): Boolean =
    sjs.isNotEmpty() &&
        sjs.all { it.sjNo.isNotBlank() && it.photoFile != null } &&
        cargoCount in MIN_PICKUP_CARGO_PHOTOS..MAX_PICKUP_CARGO_PHOTOS
