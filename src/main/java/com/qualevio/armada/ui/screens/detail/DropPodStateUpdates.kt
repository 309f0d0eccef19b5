/*
 * Pure helpers that return updated copies of the drop form's photo lists, surat jalan selection
 * set and signed-receipt map without changing their inputs. Adding past the required photo count
 * returns the list unchanged, and removal matches on absolute path, so every entry for the same
 * file is dropped.
 */
package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.SuratJalanDto
import com.qualevio.armada.ui.screens.driver.REQUIRED_GROUND_CARGO_PHOTOS
import com.qualevio.armada.ui.screens.driver.REQUIRED_TRUCK_CARGO_PHOTOS
import java.io.File

fun addTruckCargoPhotoFile(current: List<File>, file: File): List<File> =
    if (current.size >= REQUIRED_TRUCK_CARGO_PHOTOS) current else current + file

fun removeTruckCargoPhotoFile(current: List<File>, file: File): List<File> =
    current.filterNot { it.absolutePath == file.absolutePath }

fun isSuratJalanDelivered(sj: SuratJalanDto): Boolean =
    sj.status.equals("delivered", ignoreCase = true)

fun isSuratJalanSelectable(sj: SuratJalanDto): Boolean =
    !isSuratJalanDelivered(sj)

/**
 * A delivered surat jalan found in the list can only be removed from the selection, never added;
 * an id not in the list toggles normally, so toggling 7 in {7} gives {}.
 */
fun toggleSuratJalanSelection(
    current: Set<Int>,
    sjId: Int,
    suratJalanList: List<SuratJalanDto> = emptyList()
): Set<Int> = suratJalanList.firstOrNull { it.sjId == sjId }
    ?.takeIf { isSuratJalanDelivered(it) }
    ?.let { current - sjId }
    ?: if (sjId in current) current - sjId else current + sjId

fun updateSignedReceiptFile(current: Map<Int, File?>, sjId: Int, file: File?): Map<Int, File?> =
    current + (sjId to file)

fun addGroundCargoPhotoFile(current: List<File>, file: File): List<File> =
    if (current.size >= REQUIRED_GROUND_CARGO_PHOTOS) current else current + file

fun removeGroundCargoPhotoFile(current: List<File>, file: File): List<File> =
    current.filterNot { it.absolutePath == file.absolutePath }
