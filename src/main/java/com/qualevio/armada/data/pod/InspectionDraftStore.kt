/*
 * Stores per-stop pickup and drop drafts as Gson JSON files in one directory, in a legacy layout
 * keyed by request and stop and a V2 layout that adds user and assignment ids, plus empty marker
 * files that record arrival at a stop. Every save goes through writeAtomic, which writes a sibling
 * .tmp file and renames it over the target. V2 saves first move legacy pickup and drop files into
 * a quarantine subdirectory. Reads return null when a file is absent or fails to parse, and
 * clearTrip removes a request's files in both layouts by matching names.
 */
package com.qualevio.armada.data.pod

import android.content.Context
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Persists inspection draft data as JSON files in app-internal storage under
 * `files/inspection_drafts/`. Legacy drafts live at
 * `pickup_<requestId>_<stopId>.json` / `drop_<requestId>_<stopId>.json`.
 */
@Singleton
class InspectionDraftStore(
    internal val baseDir: File,
    private val gson: Gson = Gson(),
) {
    /**
     * The injected constructor roots the store at the app's filesDir, while the primary
     * constructor accepts any directory and Gson instance.
     */
    @Inject
    constructor(@ApplicationContext context: Context) : this(File(context.filesDir, DRAFT_DIR_NAME))

    companion object {
        const val DRAFT_DIR_NAME = "inspection_drafts"
    }

    internal fun pickupFile(requestId: Int, stopId: Int) = File(baseDir, "pickup_${requestId}_${stopId}.json")
    internal fun dropFile(requestId: Int, stopId: Int) = File(baseDir, "drop_${requestId}_${stopId}.json")
    /**
     * Arrival markers have no .json suffix and no content; isArrived checks only whether the file
     * exists.
     */
    internal fun arrivedFile(requestId: Int, stopId: Long) = File(baseDir, "arrived_${requestId}_${stopId}")

    /** V2 filenames include the user and assignment ids. */
    internal fun pickupV2File(userId: Int, assignmentId: Long, requestId: Int, stopId: Long): File =
        File(baseDir, "v2_pickup_${userId}_${assignmentId}_${requestId}_${stopId}.json")
    /**
     * Ids are joined by underscores, so the request id is always the fifth piece (index 4), which
     * clearTrip relies on.
     */
    internal fun dropV2File(userId: Int, assignmentId: Long, requestId: Int, stopId: Long): File =
        File(baseDir, "v2_drop_${userId}_${assignmentId}_${requestId}_${stopId}.json")

    /**
     * Moves every legacy `pickup_<rid>_<sid>.json` / `drop_*` file under a
     * `quarantine/` subdirectory so the V2 code path doesn't read stale shapes.
     * Files are moved, not deleted.
     */
    @Synchronized
    fun quarantineLegacyV1Files() {
        if (!baseDir.exists()) return
        val legacyDir = File(baseDir, "quarantine")
        // Leftover legacy .tmp files such as pickup_1_2.json.tmp match the prefixes and are moved
        // too, but arrived_ markers are not. listFiles returns null on an I/O error, which ends
        // the call.
        val legacyFiles = baseDir.listFiles { _, name ->
            (name.startsWith("pickup_") || name.startsWith("drop_")) &&
                !name.startsWith("v2_")
        } ?: return
        if (legacyFiles.isEmpty()) return
        legacyDir.mkdirs()
        for (f in legacyFiles) {
            // The rename result is ignored, so a file that cannot be moved stays in baseDir and is
            // tried again on the next call.
            f.renameTo(File(legacyDir, f.name))
        }
    }

    // --- PickupDraftV2 ---

    @Synchronized
    fun savePickupDraftV2(draft: PickupDraftV2) {
        // Because each V2 save quarantines first, legacy drafts leave baseDir once any V2 draft is
        // written, and the legacy getters then return null for them.
        quarantineLegacyV1Files()
        val target = pickupV2File(draft.userId, draft.assignmentId, draft.requestId, draft.stopId)
        writeAtomic(target, gson.toJson(draft))
    }

    @Synchronized
    fun getPickupDraftV2(userId: Int, assignmentId: Long, requestId: Int, stopId: Long): PickupDraftV2? {
        val file = pickupV2File(userId, assignmentId, requestId, stopId)
        // isFile rather than exists, so a directory with this name counts as no draft. Read and
        // parse failures are caught and also give null.
        if (!file.isFile) return null
        return runCatching {
            gson.fromJson(file.readText(), PickupDraftV2::class.java)
        }.getOrNull()
    }

    @Synchronized
    fun clearPickupDraftV2(userId: Int, assignmentId: Long, requestId: Int, stopId: Long) {
        val file = pickupV2File(userId, assignmentId, requestId, stopId)
        if (file.exists()) file.delete()
    }

    // --- DropDraftV2 ---

    @Synchronized
    fun saveDropDraftV2(draft: DropDraftV2) {
        quarantineLegacyV1Files()
        val target = dropV2File(draft.userId, draft.assignmentId, draft.requestId, draft.stopId)
        writeAtomic(target, gson.toJson(draft))
    }

    @Synchronized
    fun getDropDraftV2(userId: Int, assignmentId: Long, requestId: Int, stopId: Long): DropDraftV2? {
        val file = dropV2File(userId, assignmentId, requestId, stopId)
        if (!file.isFile) return null
        return runCatching {
            gson.fromJson(file.readText(), DropDraftV2::class.java)
        }.getOrNull()
    }

    @Synchronized
    fun clearDropDraftV2(userId: Int, assignmentId: Long, requestId: Int, stopId: Long) {
        val file = dropV2File(userId, assignmentId, requestId, stopId)
        if (file.exists()) file.delete()
    }

    // --- Atomic write helper ---

    /**
     * Writes `content` to `target` via a sibling `<target>.tmp` file followed
     * by a rename. If the rename fails, the existing target is deleted and the
     * rename retried, with a final copy-and-delete fallback.
     */
    private fun writeAtomic(target: File, content: String) {
        // Targets are always built directly under baseDir, so mkdirs recreates that directory if
        // it was removed.
        val parent = target.parentFile ?: baseDir
        parent.mkdirs()
        val tmp = File(parent, target.name + ".tmp")
        tmp.writeText(content)
        // renameTo can fail when the target already exists, so the target is deleted and the
        // rename is retried. The last fallback copies and deletes, which is not a single atomic
        // step.
        if (!tmp.renameTo(target)) {
            target.delete()
            if (!tmp.renameTo(target)) {
                tmp.copyTo(target, overwrite = true)
                tmp.delete()
            }
        }
    }

    @Synchronized
    fun markArrived(requestId: Int, stopId: Long) {
        baseDir.mkdirs()
        // createNewFile returns false when the marker already exists, so marking the same stop
        // twice leaves one marker.
        arrivedFile(requestId, stopId).createNewFile()
    }

    /**
     * This overload is not synchronized itself but delegates to the synchronized Long version, so
     * the lock still applies. An Int stop 5 gives the same arrived_<rid>_5 marker.
     */
    fun markArrived(requestId: Int, stopId: Int) {
        markArrived(requestId, stopId.toLong())
    }

    @Synchronized
    fun isArrived(requestId: Int, stopId: Long): Boolean = arrivedFile(requestId, stopId).isFile

    fun isArrived(requestId: Int, stopId: Int): Boolean = isArrived(requestId, stopId.toLong())

    /**
     * Legacy saves do not quarantine, so this file stays in baseDir until the next V2 save moves
     * it.
     */
    @Synchronized
    fun savePickupDraft(requestId: Int, stopId: Int, draft: PickupDraft) {
        val target = pickupFile(requestId, stopId)
        writeAtomic(target, gson.toJson(draft))
    }

    @Synchronized
    fun getPickupDraft(requestId: Int, stopId: Int): PickupDraft? {
        val file = pickupFile(requestId, stopId)
        if (!file.isFile) return null
        return runCatching {
            gson.fromJson(file.readText(), PickupDraft::class.java)
        }.getOrNull()
    }

    @Synchronized
    fun clearPickupDraft(requestId: Int, stopId: Int) {
        val file = pickupFile(requestId, stopId)
        if (file.exists()) file.delete()
    }

    @Synchronized
    fun saveDropDraft(requestId: Int, stopId: Int, draft: DropDraft) {
        val target = dropFile(requestId, stopId)
        writeAtomic(target, gson.toJson(draft))
    }

    @Synchronized
    fun getDropDraft(requestId: Int, stopId: Int): DropDraft? {
        val file = dropFile(requestId, stopId)
        if (!file.isFile) return null
        return runCatching {
            gson.fromJson(file.readText(), DropDraft::class.java)
        }.getOrNull()
    }

    @Synchronized
    fun clearDropDraft(requestId: Int, stopId: Int) {
        val file = dropFile(requestId, stopId)
        if (file.exists()) file.delete()
    }

    @Synchronized
    fun clearDraft(requestId: Int, stopId: Int) {
        clearPickupDraft(requestId, stopId)
        clearDropDraft(requestId, stopId)
        // clearDraft removes only legacy files and the marker; V2 drafts for the stop are left.
        arrivedFile(requestId, stopId.toLong()).delete()
    }

    @Synchronized
    fun clearTrip(requestId: Int) {
        if (!baseDir.exists()) return
        // V2 names hold the request id in their fifth part, after the user and assignment ids.
        // Request 7 matches v2_drop_3_12_7_5.json, and matching .tmp leftovers too.
        val files = baseDir.listFiles { _, name ->
            name.startsWith("pickup_${requestId}_") ||
                name.startsWith("drop_${requestId}_") ||
                name.startsWith("arrived_${requestId}_") ||
                (name.startsWith("v2_") && name.split("_").getOrNull(4) == requestId.toString())
        }
        // The trailing underscore in each prefix keeps request 7 from matching pickup_70_1.json.
        // listFiles is not recursive, so quarantined files are kept, and a null result from an I/O
        // error deletes nothing.
        files?.forEach { it.delete() }
    }
}
