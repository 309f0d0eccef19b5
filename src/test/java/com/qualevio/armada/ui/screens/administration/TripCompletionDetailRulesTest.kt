/*
 * Checks the completion-detail rules for finalizing and editing, and a save that fails once and is
 * then retried. The retry test pairs a stub repository, a draft store in a temporary folder and a
 * stub session, so the draft written by a failed save can be read back by user and trip id.
 */
package com.qualevio.armada.ui.screens.administration

import com.qualevio.armada.data.local.UserSessionEntity
import com.qualevio.armada.data.model.AdminDocuments
import com.qualevio.armada.data.model.AdminSjImage
import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.TripCommand
import com.qualevio.armada.data.model.TripCommandData
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.pod.AdminDocumentDraftStore
import java.lang.reflect.Proxy
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/**
 * Replaces Java's null args for no-argument methods with an empty array.
 */
private inline fun <reified T : Any> stub(noinline answer: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
        answer(m.name, args ?: emptyArray())
    } as T

@OptIn(ExperimentalCoroutinesApi::class)
class TripCompletionDetailRulesTest {
    /**
     * Each test gets a fresh directory, so drafts never leak between tests.
     */
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun finalizeNeedsSavedUniqueNumbersAndAScan() {
        // Finalizing needs permission, at least one number and at least one scanned image.
        val ready = TripCompletionDetailUiState(allowed = true, numbers = listOf("SJ-1"), remoteImages = listOf(AdminSjImage(1)))
        assertTrue(ready.canFinalize)
        // Unsaved edits block finalizing.
        assertFalse(ready.copy(dirty = true).canFinalize)
        // " SJ-1" counts as a duplicate of "SJ-1", so numbers are compared after trimming.
        assertFalse(ready.copy(numbers = listOf("SJ-1", " SJ-1")).canFinalize)
        assertFalse(ready.copy(remoteImages = emptyList()).canFinalize)
        // A pending operation locks editing, and so does completion unless final correction is
        // allowed.
        assertFalse(ready.copy(pendingOperation = "save").editable)
        assertFalse(ready.copy(completed = true).editable)
        assertTrue(ready.copy(completed = true, canCorrectFinal = true).editable)
    }

    @Test
    fun failedSaveKeepsTheDraftAndRetriesTheSameCommand() {
        val sent = mutableListOf<TripCommand>()
        val drafts = AdminDocumentDraftStore(folder.root)
        // Every method except list, documents and saveDocuments answers null; documents supplies
        // revision 3.
        val repository = stub<com.qualevio.armada.data.trip.TripLifecycleRepository> { name, args ->
            when (name) {
                "list" -> ApiResponse(true, "", listOf(TripItem(requestId = 42, status = "completed")))
                "documents" -> ApiResponse(true, "", AdminDocuments(adminStatus = "pending", revision = 3))
                "saveDocuments" -> {
                    sent += args[0] as TripCommand
                    // Only the first save throws, as if offline; the second returns revision 4.
                    if (sent.size == 1) throw IllegalStateException("offline")
                    ApiResponse(true, "", TripCommandData(revision = 4))
                }
                else -> null
            }
        }
        val session = UserSessionEntity(token = "t", userId = 7, username = "admin", fullName = "Admin", role = "admin")
        // The session's userId 7 and request 42 key the draft read below.
        val vm = TripCompletionDetailViewModel(repository, stub { _, _ -> session }, drafts, TestScope(UnconfinedTestDispatcher()))

        vm.load(42)
        vm.setNumbers(listOf("SJ-1"))
        vm.save()
        // After the failure the operation stays pending and the draft keeps the command.
        assertEquals("save", vm.uiState.value.pendingOperation)
        assertNotNull(drafts.read(7, 42)?.command)

        vm.save()
        assertEquals(2, sent.size)
        // The retry resends an equal command, with the same expected revision 3.
        assertEquals(sent[0], sent[1])
        assertEquals(3L, sent[0].expectedRevision)
        assertEquals("Draft tersimpan.", vm.uiState.value.message)
        // A successful save removes the draft.
        assertNull(drafts.read(7, 42))
    }
}
