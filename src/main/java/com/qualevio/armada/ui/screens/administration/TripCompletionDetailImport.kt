/*
 * Copies picked image URIs into the app's private storage, one file per URI, and stops with an
 * IllegalStateException on an unsupported type, an unreadable stream or an oversized scan. Each
 * target file is added to the caller's list before copying, so the caller can delete partial files
 * if an exception escapes.
 */
package com.qualevio.armada.ui.screens.administration

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

internal suspend fun importScans(
    uris: List<Uri>,
    context: Context,
    imported: MutableList<File>
) {
    // The MIME type reported by the content resolver picks the extension; any other type aborts
    // the whole import.
    uris.forEach { uri ->
        val extension = when (context.contentResolver.getType(uri)) {
            "image/jpeg" -> "jpg"
            "image/png" -> "png"
            "image/webp" -> "webp"
            else -> throw IllegalStateException("Pilih gambar JPEG, PNG, atau WebP.")
        }
        // A random UUID name keeps later imports from overwriting earlier scans, and the folder is
        // created on demand.
        val file = File(File(context.filesDir, "admin_scan_uploads").apply { mkdirs() }, "scan_${UUID.randomUUID()}.$extension")
        imported.add(file)
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(file).use { output ->
                var copied = 0L
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    copied += read
                    // Each scan is limited to 10 MB
                    if (copied > 10L * 1024L * 1024L) throw IllegalStateException("Setiap scan maksimal 10 MB.")
                    output.write(buffer, 0, read)
                }
            }
        } ?: throw IllegalStateException("Gambar tidak dapat dibaca.")
    }
}
