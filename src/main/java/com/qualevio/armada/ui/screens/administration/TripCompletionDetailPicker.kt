/*
 * Runs the scan import on the IO dispatcher and hands the new files to the view model as uploads.
 * If anything fails, the files made so far are deleted and the message is reported. The processing
 * callback is reset to false whatever the outcome.
 */
package com.qualevio.armada.ui.screens.administration

import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun uploadPickedDocuments(
    viewModel: TripCompletionDetailViewModel,
    uris: List<Uri>,
    context: Context,
    processing: (Boolean) -> Unit
) {
    val imported = mutableListOf<File>()
    try {
        withContext(Dispatchers.IO) { importScans(uris, context, imported) }
        // A cancelled pick imports nothing and leaves the draft as it was.
        if (imported.isNotEmpty()) viewModel.addUploads(imported)
    } catch (e: Exception) {
        imported.forEach(File::delete)
        viewModel.reportError(e.message ?: "Gagal membaca scan.")
    } finally {
        processing(false)
    }
}
