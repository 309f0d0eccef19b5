/*
 * Holds the immutable drop-confirmation form state and derives from it whether photos can still be
 * added, which cargo-quantity message applies and whether the form may be submitted. cargoError
 * gates isValid only on the path with no surat jalan list, selections or ground photos; the other
 * path relies on canConfirmDrop alone. dropItems turns the entered quantities into request inputs.
 */
package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.DropCargoInput
import com.qualevio.armada.data.model.DropCargoState
import com.qualevio.armada.data.model.SuratJalanDto
import com.qualevio.armada.domain.trip.canonicalCargoQty
import com.qualevio.armada.ui.screens.driver.REQUIRED_GROUND_CARGO_PHOTOS
import com.qualevio.armada.ui.screens.driver.REQUIRED_TRUCK_CARGO_PHOTOS
import com.qualevio.armada.ui.screens.driver.canConfirmDrop
import java.io.File

data class DropPodState(
    val truckCargoPhotos: List<File> = emptyList(),
    val driverNotes: String       = "",
    val isLastStop: Boolean       = false,
    val isSubmitting: Boolean     = false,
    val isProcessingPhoto: Boolean = false,
    val actionId: String?                 = null,
    val cargo: DropCargoState?            = null,
    val cargoQuantities: Map<Long, String> = emptyMap(),
    val suratJalanList: List<SuratJalanDto> = emptyList(),
    val selectedSjIds: Set<Int>           = emptySet(),
    val signedReceipts: Map<Int, File>    = emptyMap(),
    val groundCargoPhotos: List<File>     = emptyList()
) {
    val truckCargoCount: Int get() = truckCargoPhotos.size
    val groundCargoCount: Int get() = groundCargoPhotos.size
    val canAddTruckPhoto: Boolean get() = truckCargoPhotos.size < REQUIRED_TRUCK_CARGO_PHOTOS && !isSubmitting && !isProcessingPhoto
    val canAddGroundPhoto: Boolean get() = groundCargoPhotos.size < REQUIRED_GROUND_CARGO_PHOTOS && !isSubmitting && !isProcessingPhoto
    /**
     * Returns null when cargo is absent or needs no selection; otherwise returns the first message
     * found, checking the unavailable reason, then an empty selection, then each entry in map
     * order, then the last-stop rule.
     */
    val cargoError: String? get() {
        val currentCargo = cargo?.takeIf { it.selectionRequired } ?: return null
        currentCargo.unavailableReason?.let { return it }
        val available = currentCargo.availableItems.associateBy { it.itemId }
        if (cargoQuantities.isEmpty() && available.isNotEmpty()) return "Pilih barang yang dibongkar di sini"
        cargoQuantities.forEach { (itemId, rawQty) ->
            val item = available[itemId] ?: return "Muatan berubah. Periksa pilihan barang kembali"
            // A quantity that canonicalCargoQty rejects, or that is not a decimal, stops the check
            // with the format message; entering 2.5 against a remaining 2 fails the comparison
            // below.
            val qty = canonicalCargoQty(rawQty)?.toBigDecimalOrNull()
                ?: return "Isi jumlah positif, maksimal 3 angka desimal"
            val remaining = item.remainingQty.toBigDecimalOrNull()
                ?: return "Sisa muatan belum tersedia. Muat ulang trip"
            if (qty > remaining) return "Jumlah bongkar melebihi sisa muatan"
        }
        // At the last stop every remaining item must be unloaded in full. Trailing zeros are
        // stripped, so "1.000" entered equals a remaining "1".
        if (isLastStop && available.any { (itemId, item) ->
                canonicalCargoQty(cargoQuantities[itemId].orEmpty())?.toBigDecimalOrNull()?.stripTrailingZeros() !=
                    item.remainingQty.toBigDecimalOrNull()?.stripTrailingZeros()
            }) return "Bongkar seluruh sisa muatan di tujuan terakhir"
        return null
    }
    val isValid: Boolean get() =
        !isSubmitting && !isProcessingPhoto && when {
            // The simple path applies only when no surat jalan data, selections or ground photos
            // exist, and only then do the cargo checks also gate submission.
            suratJalanList.isEmpty() && selectedSjIds.isEmpty() && groundCargoPhotos.isEmpty() ->
                canConfirmDrop(truckCargoPhotos.size) && cargoError == null

            else -> canConfirmDrop(
                selectedSjIds = selectedSjIds,
                signedReceipts = signedReceipts,
                truckCargoCount = truckCargoPhotos.size,
                groundCargoCount = groundCargoPhotos.size
            )
        }

    fun dropItems(): List<DropCargoInput>? {
        // Returns null rather than an empty list when selection is not required; sorting by item
        // id keeps the output order stable, and a quantity canonicalCargoQty rejects is sent as
        // entered.
        cargo?.takeIf { it.selectionRequired } ?: return null
        return cargoQuantities.entries
            .sortedBy { it.key }
            .map { (itemId, qty) ->
                DropCargoInput(itemId = itemId, qty = canonicalCargoQty(qty) ?: qty)
            }
    }
}
