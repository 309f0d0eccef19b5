/*
 * Tests the pickup and drop inspection rules and the watermark time parsing. A pickup is valid
 * only with a numeric quantity, a unit, exactly two cargo photos and no submission in progress.
 * When surat jalan drafts are present, the pickup is instead judged on those drafts. A drop is
 * valid with two truck photos and a null `cargoError`. `cargoError` compares entered quantities
 * with what remains on the truck, and at the last stop it demands that everything remaining is
 * unloaded.
 */
package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.AvailableDropCargo
import com.qualevio.armada.data.model.CargoInput
import com.qualevio.armada.data.model.DropCargoInput
import com.qualevio.armada.data.model.DropCargoState
import com.qualevio.armada.ui.screens.driver.PodImageProcessor
import com.qualevio.armada.ui.screens.driver.SuratJalanDraft
import com.qualevio.armada.ui.screens.driver.canConfirmDrop
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class InspectionRulesTest {
    /**
     * Builds n distinct file names that are never created, so these rules can only be judging how
     * many photos the list holds.
     */
    private fun photos(n: Int) = (1..n).map { File("p$it.jpg") }

    @Test
    fun pickupNeedsQtyUnitAndExactlyTwoPhotos() {
        // The quantity "1,5" uses a decimal comma and still counts as a valid number.
        val item = CargoInput("Oli", "1,5", "Koli")
        assertTrue(PickupInspectionState(items = listOf(item), cargoPhotos = photos(2)).isValid)
        assertFalse(PickupInspectionState(items = listOf(item), cargoPhotos = photos(1)).isValid)
        assertFalse(PickupInspectionState(items = listOf(item.copy(qty = "x")), cargoPhotos = photos(2)).isValid)
        assertFalse(PickupInspectionState(items = listOf(item.copy(unit = "")), cargoPhotos = photos(2)).isValid)
        // An otherwise valid state turns invalid while `isSubmitting` is true, which blocks a
        // second submission.
        assertFalse(PickupInspectionState(items = listOf(item), cargoPhotos = photos(2), isSubmitting = true).isValid)
        // The photo cap matches the rule, so a third photo is never taken.
        assertEquals(2, addCargoPhotoFile(photos(2), File("p3.jpg")).size)
        assertFalse(PickupInspectionState(cargoPhotos = photos(2)).canAddCargo)
        // The items step is judged on the items alone.
        val steps = pickupSteps(listOf(item), 0)
        assertTrue(steps[0].isComplete)
        // With the second argument 0, the summary names only the missing photos.
        assertEquals("2 foto muatan", missingSummary(steps))
    }

    @Test
    fun suratJalanInputSwitchesPickupToTheLegacyRule() {
        val sj = SuratJalanDraft("SJ-1", File("sj.jpg"))
        // The items list is empty, yet the state is valid because a surat jalan draft with a photo
        // is present.
        assertTrue(PickupInspectionState(items = emptyList(), cargoPhotos = photos(2), sjs = listOf(sj)).isValid)
        // A draft whose `photoFile` is null fails the pickup rule.
        assertFalse(PickupInspectionState(cargoPhotos = photos(2), sjs = listOf(sj.copy(photoFile = null))).isValid)
    }

    @Test
    fun dropRules() {
        assertTrue(DropPodState(truckCargoPhotos = photos(2)).isValid)
        assertFalse(DropPodState(truckCargoPhotos = photos(1)).isValid)
        // Passes only when every selected id has a file in the map: id 2 has no file in the next
        // case, and an empty selection also fails.
        assertTrue(canConfirmDrop(setOf(1), mapOf(1 to File("r")), 2, 4))
        assertFalse(canConfirmDrop(setOf(1, 2), mapOf(1 to File("r")), 2, 4))
        assertFalse(canConfirmDrop(emptySet(), emptyMap(), 2, 4))

        val cargo = DropCargoState(selectionRequired = true, availableItems = listOf(
            AvailableDropCargo(itemId = 5, remainingQty = "2.5"), AvailableDropCargo(itemId = 6, remainingQty = "1")))
        val middle = DropPodState(truckCargoPhotos = photos(2), cargo = cargo)
        // With `selectionRequired` set and no quantities entered, the error asks for a selection.
        assertEquals("Pilih barang yang dibongkar di sini", middle.cargoError)
        // Entering 3 for item 5 exceeds its remaining 2.5.
        assertEquals("Jumlah bongkar melebihi sisa muatan", middle.copy(cargoQuantities = mapOf(5L to "3")).cargoError)
        val partial = middle.copy(cargoQuantities = mapOf(6L to "1", 5L to "1,5"))
        assertNull(partial.cargoError)
        assertTrue(partial.isValid)
        // The output lists items 5 then 6, although the map lists 6 first. Each quantity becomes a
        // dot decimal with three places: "1,5" becomes "1.500" and "1" becomes "1.000".
        assertEquals(listOf(DropCargoInput(5, "1.500"), DropCargoInput(6, "1.000")), partial.dropItems())
        // At the last stop, 1.5 of item 5's 2.5 is not enough, because the whole remainder must be
        // unloaded.
        assertEquals("Bongkar seluruh sisa muatan di tujuan terakhir", partial.copy(isLastStop = true).cargoError)
        // Quantities that equal each item's remainder exactly clear the last-stop error.
        assertNull(middle.copy(cargoQuantities = mapOf(5L to "2,5", 6L to "1"), isLastStop = true).cargoError)
        // A default state with no cargo yields null rather than an empty list.
        assertNull(DropPodState().dropItems())
    }

    @Test
    fun watermarkTimeKeepsTheTimestampsZone() {
        val time = { at: String -> PodImageProcessor.parseTimemarkInfo(at, "Gudang", "Budi", "B 1").timeFormatted }
        // 03:00 UTC, written with or without milliseconds, is shown as 10.00, a seven-hour shift.
        // The string with no zone keeps its own clock time.
        assertEquals(listOf("10.00", "10.00", "10.00"),
            listOf("2025-07-07T03:00:00.000Z", "2025-07-07T03:00:00Z", "2025-07-07 10:00:00").map(time))
    }
}
