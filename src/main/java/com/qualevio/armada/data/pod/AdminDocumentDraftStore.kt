/*
 * Persists at most one AdminDocumentDraft per user and request as a JSON file in a single
 * directory. Write, read and clear share one lock and one Gson instance.
 */
package com.qualevio.armada.data.pod

import android.content.Context
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AdminDocumentDraftStore(private val directory: File) {
    /**
     * Hilt uses this constructor, which puts drafts in the admin_document_drafts folder under the
     * app's filesDir.
     */
    @Inject
    constructor(@ApplicationContext context: Context) : this(File(context.filesDir, "admin_document_drafts"))

    private val gson = Gson()

    @Synchronized
    fun write(draft: AdminDocumentDraft) {
        // Throws IllegalStateException if either id is zero or negative, so every file name
        // carries two positive ids.
        check(draft.userId > 0 && draft.requestId > 0)
        check(directory.isDirectory || directory.mkdirs())
        val destination = file(draft.userId, draft.requestId)
        val temp = File(directory, "${destination.name}.tmp")
        FileOutputStream(temp).use { output ->
            output.write(gson.toJson(draft).toByteArray(Charsets.UTF_8))
            // Flushes the bytes to disk before the move, so a crash leaves either the old file or
            // the complete new one.
            output.fd.sync()
        }
        try {
            Files.move(
                temp.toPath(),
                destination.toPath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING
            )
        } finally {
            // After a successful move the temp file no longer exists; after a failure this removes
            // the leftover.
            temp.delete()
        }
    }

    @Synchronized
    fun read(userId: Int, requestId: Int): AdminDocumentDraft? {
        return try {
            val source = file(userId, requestId)
            if (!source.isFile) return null
            // Returns null on parse or IO errors, and also when the stored ids differ from the
            // requested pair.
            gson.fromJson(source.readText(), AdminDocumentDraft::class.java)
                ?.takeIf { it.userId == userId && it.requestId == requestId }
        } catch (e: Exception) {
            null
        }
    }

    @Synchronized
    fun clear(userId: Int, requestId: Int) {
        file(userId, requestId).delete()
    }

    private fun file(userId: Int, requestId: Int): File {
        return File(directory, "${userId}_${requestId}.json")
    }
}
