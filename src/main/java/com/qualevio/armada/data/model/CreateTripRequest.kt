/*
 * Gson serializes the body sent to create a trip under the snake_case names in each SerializedName
 * annotation. Customer, armada, driver, trip, origin and destination travel as integer ids. Stops,
 * items, destinations, pickups and estimated items carry nested request objects or lists of ids.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Nine fields are required, with qtyPickup kept as a String. tripCount defaults to 1 and stops to
 * an empty list. Every other optional field defaults to null, and Gson leaves null fields out of
 * the JSON unless serializeNulls is enabled.
 */
data class CreateTripRequest(
    @SerializedName("customer_id") val customerId: Int,
    @SerializedName("armada_id") val armadaId: Int,
    @SerializedName("driver_id") val driverId: Int,
    @SerializedName("trip_id") val tripId: Int,
    @SerializedName("origin") val origin: Int,
    @SerializedName("destination") val destination: Int,
    @SerializedName("approval_no") val approvalNo: String,
    @SerializedName("se_no") val seNo: String,
    @SerializedName("qty_pickup") val qtyPickup: String,
    @SerializedName("surat_jalan_no") val suratJalanNo: String? = null,
    @SerializedName("trip_count") val tripCount: Int = 1,
    @SerializedName("remarks") val remarks: String? = null,
    @SerializedName("cp") val cp: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("plat_no") val platNo: String? = null,
    @SerializedName("stops") val stops: List<TripStopRequest> = emptyList(),
    @SerializedName("items") val items: List<CargoItemRequest>? = null,
    @SerializedName("destinations") val destinations: List<Int>? = null,
    @SerializedName("pickups") val pickups: List<Int>? = null,
    @SerializedName("estimated_items") val estimatedItems: List<EstimatedCargoInput>? = null,
    @SerializedName("trip_date") val tripDate: String? = null,
    @SerializedName("planned_start") val plannedStart: String? = null,
    @SerializedName("planned_end") val plannedEnd: String? = null
)
