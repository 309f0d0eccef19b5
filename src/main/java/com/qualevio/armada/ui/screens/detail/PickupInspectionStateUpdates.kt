/*
 * Pure helpers that build new lists for the pickup form's cargo photos and Surat Jalan drafts and
 * never change the list passed in; a full list, a last remaining draft or an out-of-range index
 * returns the input as is, so callers can store the result straight back into
 * PickupInspectionState.
 */
package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.ui.screens.driver.MAX_PICKUP_CARGO_PHOTOS
import com.qualevio.armada.ui.screens.driver.SuratJalanDraft
import java.io.File

fun addCargoPhotoFile(
    current: List<File>,
    file: File,
): List<File> {
    // At 2 photos the new file is dropped and the list is returned unchanged, matching the
    // canAddCargo limit.
    if (current.size >= MAX_PICKUP_CARGO_PHOTOS) return current
    return current + file
}

fun removeCargoPhotoFile(
    current: List<File>,
    file: File,
): List<File> {
    // Matches by absolute path, so every entry with that path goes; an unknown file leaves the
    // contents unchanged.
    return current.filter { it.absolutePath != file.absolutePath }
}

fun addSuratJalanEntry(current: List<SuratJalanDraft>): List<SuratJalanDraft> {
    // No cap here; the 10-draft limit is checked only by canAddSj.
    return current + SuratJalanDraft()
}

fun removeSuratJalanEntry(
    current: List<SuratJalanDraft>,
    index: Int,
): List<SuratJalanDraft> {
    // A one-entry list comes back untouched, so removal never leaves zero drafts.
    if (current.size <= 1) return current
    if (index !in current.indices) return current
    return current.toMutableList().apply { removeAt(index) }
}

fun updateSuratJalanNumber(
    current: List<SuratJalanDraft>,
    index: Int,
    number: String,
): List<SuratJalanDraft> {
    if (index !in current.indices) return current
    // Only the entry at index is copied with the new number; the other drafts are reused.
    return current.mapIndexed { i, item ->
        if (i == index) item.copy(sjNo = number) else item
    }
}

fun updateSuratJalanPhotoFile(
    current: List<SuratJalanDraft>,
    index: Int,
    file: File?,
): List<SuratJalanDraft> {
    if (index !in current.indices) return current
    return current.mapIndexed { i, item ->
        if (i == index) item.copy(photoFile = file) else item
    }
}
