/*
 * Checks two file-backed draft stores in a Robolectric context: the proof-of-delivery photo and
 * comment store, and the inspection store. The inspection store keys drafts by user, assignment,
 * trip and stop, and the tests show that clearing one trip leaves another trip's drafts alone.
 */
package com.qualevio.armada.ui.screens.detail

import androidx.test.core.app.ApplicationProvider
import com.qualevio.armada.data.model.CargoInput
import com.qualevio.armada.data.pod.DropDraftV2
import com.qualevio.armada.data.pod.InspectionDraftStore
import com.qualevio.armada.data.pod.PickupDraft
import com.qualevio.armada.data.pod.PickupDraftV2
import com.qualevio.armada.data.pod.PodDraftStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DraftStoresTest {
    /**
     * Read fresh on each use from the Robolectric application.
     */
    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun podDraftKeepsPhotosAndCommentUntilCleared() {
        val store = PodDraftStore(context)
        val source = File(context.cacheDir, "shot.jpg").apply { writeText("jpeg") }
        // addPhoto moves the file: the returned copy is kept and the source no longer exists.
        val kept = store.addPhoto(7, source)!!
        assertFalse(source.exists())
        store.saveComment(7, "ok")
        assertEquals(listOf(kept) to "ok", store.photos(7) to store.comment(7))
        store.removePhoto(7, kept)
        assertEquals(emptyList<File>(), store.photos(7))
        store.clear(7)
        // After clear, there are no photos and the comment reads as empty.
        assertEquals(emptyList<File>() to "", store.photos(7) to store.comment(7))
    }

    @Test
    fun inspectionDraftsAreKeyedByUserAssignmentTripAndStop() {
        val store = InspectionDraftStore(context)
        // Keyed by userId 3, assignmentId 12, requestId 7 and stopId 5.
        val pickup = PickupDraftV2(userId = 3, assignmentId = 12, requestId = 7, stopId = 5, expectedRevision = 2,
            actionId = "a1", items = listOf(CargoInput("", "1", "Koli")), photoPaths = listOf("/p.jpg"))
        store.savePickupDraftV2(pickup)
        assertEquals(pickup, store.getPickupDraftV2(3, 12, 7, 5))
        // Changing only the user to 4 finds nothing.
        assertNull(store.getPickupDraftV2(4, 12, 7, 5))
        store.saveDropDraftV2(DropDraftV2(userId = 3, assignmentId = 12, requestId = 7, stopId = 6,
            expectedRevision = 3, actionId = "a2", cargoQuantities = mapOf(9L to "1")))
        assertEquals(mapOf(9L to "1"), store.getDropDraftV2(3, 12, 7, 6)?.cargoQuantities)
        // The arrival mark is keyed by trip 7 and stop 5, and clearTrip below removes it.
        store.markArrived(7, 5L)
        assertTrue(store.isArrived(7, 5L))
        // A legacy draft is quarantined by the next V2 save.
        store.savePickupDraft(7, 8, PickupDraft(cargoPhotoPaths = listOf("/c.jpg")))
        assertEquals(listOf("/c.jpg"), store.getPickupDraft(7, 8)?.cargoPhotoPaths)
        // Saving a V2 draft for the trip hides the legacy draft stored under 7 and 8.
        store.savePickupDraftV2(pickup)
        assertNull(store.getPickupDraft(7, 8))
        // Another trip's draft stays, though its user id is the cleared trip's id.
        val otherTrip = pickup.copy(userId = 7, requestId = 9)
        store.savePickupDraftV2(otherTrip)
        // Clearing trip 7 removes request 7's draft and arrival mark but keeps request 9's draft,
        // whose userId is also 7.
        store.clearTrip(7)
        assertNull(store.getPickupDraftV2(3, 12, 7, 5))
        assertFalse(store.isArrived(7, 5L))
        assertEquals(otherTrip, store.getPickupDraftV2(7, 12, 9, 5))
    }
}
