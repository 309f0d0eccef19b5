package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.CargoInput
import com.qualevio.armada.ui.screens.driver.MAX_PICKUP_CARGO_PHOTOS
import com.qualevio.armada.ui.screens.driver.SuratJalanDraft
import com.qualevio.armada.ui.screens.driver.canConfirmPickup
import com.qualevio.armada.ui.screens.driver.canConfirmPickupLegacy
import java.io.File

/**
 * PickupInspectionState: Data class untuk mengelola state form inspeksi fisik truk oleh driver.
 */
data class PickupInspectionState(
    /** Daftar item data muatan (nama barang, qty, satuan) */
    val items: List<CargoInput> = listOf(CargoInput("", "", "Koli")),
    
    /** File foto muatan yang diambil driver (tepat 2) */
    val cargoPhotos: List<File> = emptyList(),
    
    /** Status loading saat submit konfirmasi */
    val isSubmitting: Boolean = false,
    
    /** Status kompresi foto sedang berjalan */
    val isProcessingPhoto: Boolean = false,
    
    /** ID action yang sedang diproses */
    val actionId: String? = null,
    
    /** Daftar draft Surat Jalan */
    val sjs: List<SuratJalanDraft> = listOf(SuratJalanDraft()),

) {
    /**
     * Validasi apakah form pickup sudah valid untuk disubmit.
     */
    val isValid: Boolean get() {
        // Jika salah satu SJ punya nomor atau foto, validasi memakai data SJ
        val hasSjInput = sjs.any { it.sjNo.isNotBlank() || it.photoFile != null }
        // Once any draft has a number or photo, the SJ rule alone decides. If busy, the cargo
        // branch below still returns false.
        if (hasSjInput && !isSubmitting && !isProcessingPhoto) {
             // Cargo items are not checked on this path, but the cargo photo count is still passed
             // in.
             return canConfirmPickupLegacy(sjs, cargoPhotos.size)
        }

        // Tanpa input SJ, validasi memakai data muatan
        return !isSubmitting && !isProcessingPhoto && canConfirmPickup(
            items = items,
            photoCount = cargoPhotos.size,
        )
    }
    
    /** Batas maksimal 2 foto muatan */
    val canAddCargo: Boolean get() = cargoPhotos.size < MAX_PICKUP_CARGO_PHOTOS && !isSubmitting && !isProcessingPhoto
    
    /** Batas maksimal 10 draft Surat Jalan */
    val canAddSj: Boolean get() = sjs.size < 10 && !isSubmitting && !isProcessingPhoto

    /** Jumlah total foto muatan yang sudah diambil */
    val cargoCount: Int get() = cargoPhotos.size
}
