/*
 * Builds the checklist steps a driver sees at pickup and drop stops, then derives which step to
 * expand, a joined list of what is still missing, and the swipe-button and success texts for the
 * current stage. The step builders take counts, drafts and selections and return TaskStep lists
 * without side effects. defaultExpandedStep and missingSummary read the lists those builders
 * return. There are two pickup builders and two drop overloads: one set based on cargo items and
 * one based on surat jalan.
 */
package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.CargoInput
import com.qualevio.armada.ui.screens.driver.SuratJalanDraft
import com.qualevio.armada.ui.screens.driver.MAX_PICKUP_CARGO_PHOTOS
import com.qualevio.armada.ui.screens.driver.MIN_PICKUP_CARGO_PHOTOS
import com.qualevio.armada.ui.screens.driver.REQUIRED_GROUND_CARGO_PHOTOS
import com.qualevio.armada.ui.screens.driver.REQUIRED_PICKUP_CARGO_PHOTOS
import com.qualevio.armada.ui.screens.driver.REQUIRED_TRUCK_CARGO_PHOTOS
import com.qualevio.armada.ui.screens.driver.canConfirmPickup
import java.io.File

/**
 * Data langkah tugas driver: pure, tanpa state/UI.
 */
fun pickupSteps(
    items: List<CargoInput>,
    cargoCount: Int
): List<TaskStep> {
    // This passes the required photo count instead of cargoCount, so the real photo tally never
    // affects this step; only the cargo items decide it.
    val hasCargoData = canConfirmPickup(items, photoCount = REQUIRED_PICKUP_CARGO_PHOTOS)
    // The check is for equality, so a count above the requirement leaves the step incomplete while
    // missing stays null, and missingSummary then shows no gap for it.
    val hasEnoughCargo = cargoCount == REQUIRED_PICKUP_CARGO_PHOTOS
    return listOf(
        TaskStep(
            id = TaskStepId.PICKUP_CARGO_ITEMS,
            number = 1,
            title = "Muatan barang",
            hint = "Isi jumlah dan satuan muatan; jenis barang opsional",
            progress = if (hasCargoData) "${items.size} jenis barang" else "0/${items.size.coerceAtLeast(1)}",
            summary = "${items.size} jenis barang",
            isComplete = hasCargoData,
            missing = if (hasCargoData) null else "data muatan barang"
        ),
        TaskStep(
            id = TaskStepId.PICKUP_CARGO_PHOTOS,
            number = 2,
            title = "Foto muatan di truk",
            hint = "Ambil tepat 2 foto kondisi muatan di truk",
            progress = "$cargoCount/2",
            summary = "$cargoCount foto",
            isComplete = hasEnoughCargo,
            missing = if (cargoCount < REQUIRED_PICKUP_CARGO_PHOTOS) "${REQUIRED_PICKUP_CARGO_PHOTOS - cargoCount} foto muatan" else null
        )
    )
}

/**
 * Each step's number is set from its position in the list, so the hard-coded numbers below are
 * placeholders.
 */
fun dropSteps(
    truckCount: Int,
    notes: String,
    cargoState: DropPodState? = null
): List<TaskStep> {
    val enoughTruck = truckCount == REQUIRED_TRUCK_CARGO_PHOTOS
    // The selection step appears only when cargo.selectionRequired is true; a null cargoState or
    // null cargo leaves it out.
    val cargoSteps = if (cargoState?.cargo?.selectionRequired == true) {
        listOf(
            TaskStep(
                id = TaskStepId.DROP_CARGO_ITEMS,
                number = 1,
                title = "Barang yang dibongkar",
                hint = "Pilih barang dan jumlah yang turun di tujuan ini. Sisanya tetap di truk.",
                progress = cargoState.cargoError ?: "${cargoState.cargoQuantities.size} barang dipilih",
                summary = "${cargoState.cargoQuantities.size} barang dibongkar",
                isComplete = cargoState.cargoError == null,
                missing = if (cargoState.cargoError == null) null else "pilihan dan jumlah barang bongkar"
            )
        )
    } else {
        // With no selection step, the truck step is numbered 1 and notes 2. With the selection
        // step, they become 2 and 3.
        emptyList()
    }
    // The copy call overwrites every number with index + 1. Example: [DROP_CARGO_ITEMS,
    // DROP_TRUCK, DROP_NOTES] becomes 1, 2, 3.
    return (cargoSteps + listOf(
        TaskStep(
            id = TaskStepId.DROP_TRUCK,
            number = 1,
            title = "Foto muatan di truk",
            hint = "Ambil tepat 2 foto kondisi muatan di truk",
            progress = "$truckCount/2",
            summary = "$truckCount foto",
            isComplete = enoughTruck,
            missing = if (truckCount < REQUIRED_TRUCK_CARGO_PHOTOS) "${REQUIRED_TRUCK_CARGO_PHOTOS - truckCount} foto truk" else null
        ),
        TaskStep(
            id = TaskStepId.DROP_NOTES,
            number = 2,
            title = "Catatan tambahan",
            hint = "Opsional, catatan penerima atau kondisi bongkar",
            progress = if (notes.isBlank()) "Opsional" else "Tersimpan",
            summary = if (notes.isBlank()) "Tidak ada catatan" else notes,
            isComplete = true,
            missing = null,
            optional = true
        )
    )).mapIndexed { index, step -> step.copy(number = index + 1) }
}

// Langkah pickup versi lama berbasis surat jalan.
fun pickupStepsLegacy(
    sjs: List<SuratJalanDraft>,
    cargoCount: Int
): List<TaskStep> {
    // Both flags are false for an empty list, so zero drafts can never complete this step.
    val sjAllFilled = sjs.isNotEmpty() && sjs.all { it.sjNo.isNotBlank() }
    val sjAllPhoto = sjs.isNotEmpty() && sjs.all { it.photoFile != null }
    val sjComplete = sjAllFilled && sjAllPhoto
    // This counts only drafts that have both a non-blank number and a photo. A draft with only one
    // of them adds nothing to the progress text.
    val sjDone = sjs.count { it.sjNo.isNotBlank() && it.photoFile != null }
    // The same range as canConfirmPickupLegacy: exactly 2 photos complete this step.
    val cargoOk = cargoCount in MIN_PICKUP_CARGO_PHOTOS..MAX_PICKUP_CARGO_PHOTOS
    // TaskStep arguments here are positional: id, number, title, hint, progress, summary,
    // isComplete, missing.
    return listOf(
        TaskStep(
            TaskStepId.PICKUP_SJ, 1, "Surat jalan",
            "Isi nomor SJ dan foto lembar aslinya",
            "$sjDone/${sjs.size}",
            "${sjs.size} SJ · " + sjs.joinToString(", ") { it.sjNo.trim() },
            sjComplete,
            when {
                // The label depends on both list-wide flags. Example: one draft has no number and
                // another has no photo, so both flags are false and the label becomes "No. & foto
                // SJ".
                sjComplete -> null
                !sjAllFilled && !sjAllPhoto -> "No. & foto SJ"
                !sjAllFilled -> "No. SJ"
                else -> "foto SJ"
            }
        ),
        TaskStep(
            TaskStepId.PICKUP_CARGO, 2, "Foto muatan di truk",
            "Ambil tepat 2 foto kondisi muatan di truk",
            "$cargoCount/2",
            "$cargoCount foto",
            cargoOk,
            if (cargoCount < REQUIRED_PICKUP_CARGO_PHOTOS) "${REQUIRED_PICKUP_CARGO_PHOTOS - cargoCount} foto muatan" else null
        )
    )
}

/**
 * This overload uses fixed numbers 1–4. The notes step counts as complete only when the notes are
 * non-blank, yet it is optional and never reports missing.
 */
fun dropSteps(
    selectedSjIds: Set<Int>,
    signedReceipts: Map<Int, File>,
    truckCount: Int,
    groundCount: Int,
    notes: String,
    availableSjCount: Int
): List<TaskStep> {
    // Only selected ids are checked, so signed receipts stored for unselected ids do not count.
    val receiptsDone = selectedSjIds.count { signedReceipts[it] != null }
    // An empty selection never passes, even though receiptsDone equals size (0 == 0).
    val receiptsOk = selectedSjIds.isNotEmpty() && receiptsDone == selectedSjIds.size
    return listOf(
        TaskStep(
            TaskStepId.DROP_TRUCK, 1, "Foto muatan di truk",
            "Sebelum barang dibongkar",
            "$truckCount/2", "$truckCount foto", truckCount == REQUIRED_TRUCK_CARGO_PHOTOS,
            if (truckCount < REQUIRED_TRUCK_CARGO_PHOTOS) "${REQUIRED_TRUCK_CARGO_PHOTOS - truckCount} foto truk" else null
        ),
        TaskStep(
            TaskStepId.DROP_GROUND, 2, "Foto barang di lantai",
            "Setelah barang diturunkan",
            "$groundCount/4", "$groundCount foto", groundCount == REQUIRED_GROUND_CARGO_PHOTOS,
            if (groundCount < REQUIRED_GROUND_CARGO_PHOTOS) "${REQUIRED_GROUND_CARGO_PHOTOS - groundCount} foto lantai" else null
        ),
        TaskStep(
            TaskStepId.DROP_RECEIPT, 3, "Foto SJ dicap & TTD",
            "Minta penerima cap & tanda tangan dulu",
            "$receiptsDone/${selectedSjIds.size}",
            "$receiptsDone foto SJ",
            receiptsOk,
            when {
                receiptsOk -> null
                // This check comes before the empty-selection case, so a truck with no SJ shows
                // the admin message instead of "pilih SJ".
                availableSjCount == 0 -> "tidak ada SJ di truk, hubungi admin"
                selectedSjIds.isEmpty() -> "pilih SJ"
                else -> "${selectedSjIds.size - receiptsDone} foto SJ"
            }
        ),
        TaskStep(
            TaskStepId.DROP_NOTES, 4, "Catatan penerimaan",
            "Opsional, misal nama penerima dan kondisi barang",
            "",
            notes.trim(), notes.isNotBlank(), null, optional = true
        )
    )
}

/**
 * This picks the first incomplete required step. If every required step is done, it falls back to
 * the first incomplete optional step, and it returns null when all steps are complete. Example:
 * all drop photos and receipts are done and the notes are blank, so DROP_NOTES is expanded.
 */
fun defaultExpandedStep(steps: List<TaskStep>): TaskStepId? =
    (steps.firstOrNull { !it.isComplete && !it.optional }
        ?: steps.firstOrNull { !it.isComplete })?.id

fun missingSummary(steps: List<TaskStep>): String? {
    // Steps whose missing is null, such as completed or optional ones, add nothing.
    val gaps = steps.mapNotNull { it.missing }
    // Returns null instead of an empty string when there are no gaps, so callers can test for
    // null.
    return gaps.takeIf { it.isNotEmpty() }?.joinToString(" · ")
}

// Label teks untuk tombol geser konfirmasi sesuai stage.
fun stageSwipeLabel(
    stage: DriverStage,
    isSubmitting: Boolean,
    isProcessingPhoto: Boolean
): String = when {
    // Order matters. Submitting takes priority over photo processing, and only a last drop stop
    // changes the submitting text.
    isSubmitting -> if (stage is DriverStage.AtDrop && stage.isLastStop) "Menyelesaikan trip..." else "Mengirim..."
    isProcessingPhoto -> "Memproses foto..."
    stage is DriverStage.AtPickup -> "Geser untuk Konfirmasi Muat"
    stage is DriverStage.AtDrop && stage.isLastStop -> "Geser untuk Selesaikan Trip"
    // The last-stop check must come before this general AtDrop case. Any other stage falls through
    // to an empty label.
    stage is DriverStage.AtDrop -> "Geser untuk Konfirmasi Bongkar"
    else -> ""
}

// Pesan sukses setelah muat/bongkar dikonfirmasi; null untuk stage lain.
fun stageSuccessMessage(stage: DriverStage): String? = when (stage) {
    is DriverStage.AtPickup -> "Muat di ${stopDisplayName(stage.stop)} selesai"
    is DriverStage.AtDrop -> if (stage.isLastStop) "Trip selesai" else "Bongkar di ${stopDisplayName(stage.stop)} selesai"
    else -> null
}
