/*
 * Tests field-note validation and `TripFieldNotesViewModel` paging, retry and submission. The fake
 * repository records the `beforeId` of each list call and the action id of each create call. Both
 * the scope and the dispatcher are `Unconfined`, so each view-model call finishes before the next
 * assertion. The history tests show that a failed page keeps the loaded notes and that a retry
 * repeats the same cursor. The submission tests show that retrying one draft reuses its action id
 * and that a sent note clears the draft.
 */
package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.FieldNotesTrip
import com.qualevio.armada.data.model.TripFieldNote
import com.qualevio.armada.data.model.TripFieldNotesFeed
import com.qualevio.armada.data.trip.TripFieldNotesRepository
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class TripFieldNotesRulesTest {
    /**
     * Only the id and the caption vary. Every note belongs to request 7.
     */
    private fun note(id: Long, caption: String = "n$id") = TripFieldNote(id, 7, "Budi", "2026-01-01T10:00:00Z", "Muat", caption)
    private fun feed(vararg ids: Long, next: Long? = null) =
        ApiResponse(true, "", TripFieldNotesFeed(FieldNotesTrip(7, "REQ-7", "ongoing"), canPost = true, total = 9, nextBeforeId = next, notes = ids.map { note(it) }))

    private class Repo : TripFieldNotesRepository {
        // Both answers throw until a test sets them, so any call the test did not expect fails.
        var list: (Long?) -> ApiResponse<TripFieldNotesFeed> = { error("unset") }
        var create: () -> ApiResponse<TripFieldNote> = { error("unset") }
        val befores = mutableListOf<Long?>()
        val actionIds = mutableListOf<String>()
        // Records the cursor first, then invokes the current `list` lambda with it.
        override suspend fun list(requestId: Int, beforeId: Long?) = list.also { befores += beforeId }(beforeId)
        override suspend fun create(requestId: Int, caption: String, actionId: String, photos: List<File>) =
            create.also { actionIds += actionId }()
    }

    private val repo = Repo()
    private val vm = TripFieldNotesViewModel(repo, CoroutineScope(Dispatchers.Unconfined), Dispatchers.Unconfined)
    private val state get() = vm.state.value

    @Test
    fun aNoteNeedsACaptionOfAtMostAThousandCharactersAndThreeRealPhotos() {
        // A real, non-empty temp file, so the existence check passes. It is deleted when the JVM
        // exits.
        val photo = File.createTempFile("note", ".jpg").apply { writeText("x"); deleteOnExit() }
        assertEquals("Tulis catatan terlebih dahulu.", TripFieldNoteRules.error("  ", emptyList()))
        // Each escape pair is a single code point made of two UTF-16 chars, so this caption is
        // 2000 chars long. Because it passes, the limit must count code points.
        assertNull(TripFieldNoteRules.error("\uD83D\uDE00".repeat(1000), listOf(photo)))
        assertEquals("Maksimal 1.000 karakter untuk satu catatan.", TripFieldNoteRules.error("a".repeat(1001), emptyList()))
        assertEquals("Maksimal 3 foto per catatan.", TripFieldNoteRules.error("a", List(4) { photo }))
        // A path that does not exist is rejected even though one photo is within the limit.
        assertEquals("File foto tidak ditemukan. Pilih atau ambil ulang foto.", TripFieldNoteRules.error("a", listOf(File("/nope.jpg"))))
    }

    @Test
    fun historyPagesMergeAFailedPageIsRetriedAndAuthErrorsClearIt() {
        repo.list = { feed(5, 4, next = 4) }
        vm.load(7)
        repo.list = { throw IOException("down") }
        // The next page fails: the notes already loaded stay and `historyError` is set.
        vm.load(7, more = true)
        assertEquals(listOf(5L, 4L), state.notes.map { it.noteId })
        assertNotNull(state.historyError)
        repo.list = { feed(4, 3) }
        // The retry asks again with cursor 4. Note 4 comes back a second time, yet the merged list
        // holds it only once.
        vm.retryHistory()
        assertEquals(listOf(5L, 4L, 3L), state.notes.map { it.noteId })
        assertNull(state.historyError)
        // The last page had no `nextBeforeId`, so loading more returns null and makes no request.
        assertNull(vm.load(7, more = true))
        // The first load had no cursor. The failed page and its retry both used 4.
        assertEquals(listOf(null, 4L, 4L), repo.befores)
        repo.list = { throw HttpException(Response.error<Any>(401, "".toResponseBody("application/json".toMediaType()))) }
        vm.load(7)
        assertEquals(emptyList<TripFieldNote>(), state.notes)
        // A 401 clears the notes and turns off posting.
        assertEquals(false, state.canPost)
    }

    @Test
    fun aRetryOfTheSameDraftKeepsItsActionIdAndASentNoteClearsTheDraft() {
        repo.list = { feed(5) }
        vm.load(7)
        vm.updateCaption("Antre")
        repo.create = { throw IOException("down") }
        vm.submit()
        // Only a trailing space differs, which still counts as the same draft, so the retry reuses
        // the first action id.
        vm.updateCaption("Antre ")
        repo.create = { ApiResponse(true, "", note(6, "Antre")) }
        vm.submit()
        assertEquals(repo.actionIds[0], repo.actionIds[1])
        assertEquals(listOf(6L, 5L), state.notes.map { it.noteId })
        // After a send, the caption is empty and the total rises from 9 to 10. The new note 6 goes
        // on top.
        assertEquals("" to 10, state.caption to state.total)
        assertEquals("Catatan terkirim.", state.message)
        vm.updateCaption("Antre")
        vm.submit()
        // A new draft after a successful send gets a fresh action id.
        assertNotEquals(repo.actionIds[0], repo.actionIds[2])
    }
}
