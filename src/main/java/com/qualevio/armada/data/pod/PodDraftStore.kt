package com.qualevio.armada.data.pod

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Menyimpan draft POD per trip ke file (foto dan catatan).
 * Struktur: filesDir/pod_draft/{tripId}/photo_*.jpg + comment.txt
 */
@Singleton
class PodDraftStore internal constructor(private val root: File) {

    @Inject
    constructor(@ApplicationContext context: Context) : this(File(context.filesDir, "pod_draft"))

    private fun dir(tripId: Int) = File(root, tripId.toString())

    /** Foto draft tercatat, diurutkan berdasarkan nama file. */
    fun photos(tripId: Int): List<File> =
        dir(tripId).listFiles { f -> f.isFile && f.name.startsWith(PHOTO_PREFIX) }?.sortedBy { it.name } ?: emptyList()

    /**
     * A missing comment file reads as an empty string.
     */
    fun comment(tripId: Int): String = File(dir(tripId), COMMENT_FILE).takeIf { it.isFile }?.readText().orEmpty()

    /**
     * Mendaftarkan foto ke draft dengan memindahkan file sumber ke folder draft; bila rename gagal,
     * file disalin lalu sumbernya dihapus.
     * Return null bila pemindahan maupun penyalinan gagal.
     */
    fun addPhoto(tripId: Int, source: File): File? {
        val targetDir = dir(tripId).apply { mkdirs() }
        // The photo-count suffix keeps two photos added in the same millisecond from sharing a
        // name.
        val target = File(targetDir, "${PHOTO_PREFIX}${System.currentTimeMillis()}_${photos(tripId).size}.jpg")
        // renameTo can fail, for example across file systems, so the photo is copied instead and
        // the source deleted.
        val ok = source.renameTo(target) || runCatching {
            source.copyTo(target, overwrite = true)
            source.delete()
        }.isSuccess
        return target.takeIf { ok && target.isFile }
    }

    /** Menghapus satu foto bila berada di folder draft trip tersebut. */
    fun removePhoto(tripId: Int, photo: File) {
        // Deletes only files directly inside this trip's folder; any other path is ignored.
        if (photo.parentFile?.absolutePath == dir(tripId).absolutePath) photo.delete()
    }

    fun saveComment(tripId: Int, text: String) {
        val f = File(dir(tripId), COMMENT_FILE)
        // Empty text removes the file, so comment() returns "" again.
        if (text.isEmpty()) f.delete() else dir(tripId).mkdirs().also { f.writeText(text) }
    }

    /** Hapus seluruh draft trip. */
    fun clear(tripId: Int) { dir(tripId).deleteRecursively() }

    private companion object {
        const val PHOTO_PREFIX = "photo_"
        const val COMMENT_FILE = "comment.txt"
    }
}
