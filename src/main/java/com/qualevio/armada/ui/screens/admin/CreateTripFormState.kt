/*
 * Holds the immutable state of a trip-creation form: master-data selections, free-text inputs kept
 * as strings, pickup and drop stops, collected cargo items with a pending cargo entry, and
 * validation messages. Changes are made by copying the state, and withLockedCustomer presets the
 * customer from master data.
 */
package com.qualevio.armada.ui.screens.admin

import com.qualevio.armada.data.model.MasterArmada
import com.qualevio.armada.data.model.MasterCustomer
import com.qualevio.armada.data.model.MasterDataResponse
import com.qualevio.armada.data.model.MasterDriver
import com.qualevio.armada.data.model.MasterLocation
import com.qualevio.armada.data.model.MasterTripType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each construction without an explicit tripDate formats the current day as yyyy-MM-dd in the
 * default locale, while copy keeps the existing date; each stop list starts with one blank stop.
 */
data class CreateTripFormState(
    val selectedCustomer: MasterCustomer? = null,
    val selectedArmada: MasterArmada? = null,
    val selectedDriver: MasterDriver? = null,
    val selectedOrigin: MasterLocation? = null,
    val selectedDestination: MasterLocation? = null,
    val selectedTripType: MasterTripType? = null,
    val seNo: String = "",
    val approvalNo: String = "",
    val qtyPickup: String = "",
    val suratJalanNo: String = "",
    val tripCount: Int = 1,
    val remarks: String = "",
    val validationError: String? = null,
    val pickupStops: List<StopFormState> = listOf(StopFormState()),
    val dropStops: List<StopFormState> = listOf(StopFormState()),
    val detectedTripType: String = "Single Trip",
    val detectedTripTypeId: Int = 1,
    val routeValidationError: String? = null,
    val cargoItems: List<CargoItemState> = emptyList(),
    val inputQty: String = "1",
    val inputUnit: String = "Koli",
    val inputOrigin: MasterLocation? = null,
    val inputSuratJalan: String = "",
    val inputRemarks: String = "",
    val isSingleTrip: Boolean = true, // Default to Single Trip
    val tripDate: String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()),
    val plannedStart: String? = null,
    val plannedEnd: String? = null
)

/**
 * A customer-locked user gets the one customer master data allows preset; otherwise the form is
 * returned unchanged.
 */
fun withLockedCustomer(form: CreateTripFormState, master: MasterDataResponse?): CreateTripFormState {
    /**
     * A null master or a null lockedCustomer both return the same form instance untouched.
     */
    val locked = master?.lockedCustomer ?: return form
    /**
     * Any customer chosen earlier is overwritten; all other fields carry over.
     */
    return form.copy(selectedCustomer = locked)
}
