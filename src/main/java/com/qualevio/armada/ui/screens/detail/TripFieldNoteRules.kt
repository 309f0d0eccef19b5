/*
 * Validates a field note's caption and photo files, returning the first failing rule's message, or
 * null when every rule passes.
 */
package com.qualevio.armada.ui.screens.detail

import java.io.File

object TripFieldNoteRules {
  const val MAX_PHOTOS = 3
  const val MAX_BYTES = 15L * 1024L * 1024L
  /**
   * Counts Unicode code points, so a surrogate-pair emoji counts as one character.
   */
  fun captionLength(caption: String): Int = caption.codePointCount(0, caption.length)
  fun error(caption: String, photos: List<File>): String? = when {
    caption.trim().isEmpty() -> "Tulis catatan terlebih dahulu."
    captionLength(caption.trim()) > 1_000 -> "Maksimal 1.000 karakter untuk satu catatan."
    photos.size > MAX_PHOTOS -> "Maksimal 3 foto per catatan."
    // Runs before the size check, so a missing or empty file never reaches it.
    photos.any { !it.isFile || it.length() == 0L } -> "File foto tidak ditemukan. Pilih atau ambil ulang foto."
    photos.any { it.length() > MAX_BYTES } -> "Ukuran setiap foto maksimal 15 MiB."
    else -> null
  }
}
