/*
 * Checks the admin create-trip rules through AdminViewModel, with proxy stubs for the API and DAO
 * and an unconfined test scope so each action settles at once. JUnit builds a new test instance
 * for every test, so each test starts from a fresh view model and an empty created. The lifecycle
 * repository stub captures the request passed to it, letting the submit test inspect exactly what
 * would be sent.
 */
package com.qualevio.armada.ui.screens.admin

import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.CreateTripRequest
import com.qualevio.armada.data.model.MasterArmada
import com.qualevio.armada.data.model.MasterCustomer
import com.qualevio.armada.data.model.MasterDataResponse
import com.qualevio.armada.data.model.MasterDriver
import com.qualevio.armada.data.model.MasterLocation
import java.lang.reflect.Proxy
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * Java passes null args for no-argument methods; replacing that with an empty array lets answers
 * index args without a null check.
 */
private inline fun <reified T : Any> stub(noinline answer: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
        answer(m.name, args ?: emptyArray())
    } as T

@OptIn(ExperimentalCoroutinesApi::class)
class CreateTripRulesTest {
    /**
     * a and b allow initial cargo; c uses the default.
     */
    private val a = MasterLocation("1", "Gudang A", initialCargoAllowed = true)
    private val b = MasterLocation("2", "Gudang B", initialCargoAllowed = true)
    private val c = MasterLocation("3", "Toko C")
    /**
     * Set only when the lifecycle stub is called, so null means nothing was submitted.
     */
    private var created: CreateTripRequest? = null
    private val vm = AdminViewModel(
        stub { _, _ -> ApiResponse<Any>() },
        stub { _, _ -> null },
        TestScope(UnconfinedTestDispatcher()),
        lifecycleRepo = stub { _, args -> created = args[0] as CreateTripRequest; ApiResponse<Any>(true) },
    )
    /**
     * A getter, so each use reads the latest form state.
     */
    private val form get() = vm.uiState.value.formState

    @Test
    fun tripTypeFollowsStopCounts() {
        // The default form is Single Trip (1); adding a pickup gives Multiple Pickup (2); adding a
        // drop as well gives Multiple Trip (4); removing the second pickup leaves Multiple Drop
        // (3).
        assertEquals(1 to "Single Trip", form.detectedTripTypeId to form.detectedTripType)
        vm.addPickupStop()
        assertEquals(2 to "Multiple Pickup", form.detectedTripTypeId to form.detectedTripType)
        vm.addDropStop()
        assertEquals(4 to "Multiple Trip", form.detectedTripTypeId to form.detectedTripType)
        vm.removePickupStop(1)
        assertEquals(3 to "Multiple Drop", form.detectedTripTypeId to form.detectedTripType)
    }

    @Test
    fun routeRefusesALocationOnBothSides() {
        vm.updatePickupStop(0, location = a)
        vm.updateDropStop(0, location = a)
        // One location on both the pickup and drop side sets the error; changing the drop clears
        // it.
        assertEquals("Lokasi asal dan tujuan tidak boleh sama!", form.routeValidationError)
        vm.updateDropStop(0, location = c)
        assertNull(form.routeValidationError)
        // The route check sends pickups once each and drops as they are.
        vm.addPickupStop(); vm.updatePickupStop(1, location = a)
        vm.addDropStop(); vm.updateDropStop(1, location = c)
        // Pickups a, a are sent once as 1, while drops c, c stay 3, 3, with pickups before drops.
        assertEquals(listOf(1, 3, 3), routeCheckLocIds(form))
    }

    @Test
    fun lockedCustomerComesPreset() {
        val x = MasterCustomer("5", "PT X")
        // A locked customer is preset only when exactly one is offered; with two, none is chosen.
        assertEquals(x, withLockedCustomer(CreateTripFormState(), MasterDataResponse(customers = listOf(x), customerLocked = true)).selectedCustomer)
        assertNull(withLockedCustomer(CreateTripFormState(), MasterDataResponse(customers = listOf(x, x), customerLocked = true)).selectedCustomer)
    }

    @Test
    fun submitValidatesThenSendsCargoQuantitiesAndType() {
        vm.updateCustomer(MasterCustomer("5", "PT X"))
        vm.updateArmada(MasterArmada("7", "B 1 X"))
        vm.updateDriver(MasterDriver("9", "Budi"))
        vm.addPickupStop()
        vm.updatePickupStop(0, location = a)
        vm.updatePickupStop(1, location = b)
        vm.updateDropStop(0, location = c)
        vm.updateSeNo("SE-1")
        vm.updateApprovalNo("AP-1")
        vm.submitTrip()
        // With no cargo items, submit sets the validation error and the repository is never
        // called.
        assertEquals("Tambahkan minimal 1 barang ke dalam muatan!", form.validationError)
        assertNull(created)

        vm.setSingleTrip(false)
        // The quantity uses a decimal comma.
        vm.addCargoItem(qtyStr = "2,5", unit = "Kg", origin = a)
        vm.addCargoItem(qtyStr = "3", unit = "Box", origin = b)
        vm.submitTrip()
        val request = created!!
        // Two distinct origins and one drop give type 2.
        assertEquals(2, request.tripId) // two distinct origins, one drop: Multiple Pickup
        // The integer quantity for "2,5" is 2, while the estimated quantity keeps it as "2.500"
        // with a dot and three decimals.
        assertEquals(listOf(2, 3), request.items!!.map { it.qty })
        assertEquals(listOf("2.500", "3.000"), request.estimatedItems!!.map { it.qty })
        assertEquals(listOf("pickup" to 1, "pickup" to 2, "drop" to 3), request.stops.map { it.stopType to it.locId })
        assertEquals("Permohonan trip berhasil dibuat", vm.uiState.value.createSuccessMessage)
        // After success the cargo list is reset to the form default.
        assertEquals(CreateTripFormState().cargoItems, form.cargoItems)
    }
}
