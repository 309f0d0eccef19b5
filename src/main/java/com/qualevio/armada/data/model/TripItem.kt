/*
 * Holds one trip request as Gson decodes it from JSON, with each constructor parameter bound to a
 * snake_case key through its SerializedName annotation. The record keeps customer, vehicle,
 * driver, route, document, proof-of-delivery, stop, detour, admin and manifest data together in
 * one immutable value. Two computed properties derive extra answers from those fields without
 * adding any JSON keys.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use,
 * and keys missing from the payload keep these defaults. For example, a body holding only
 * request_id 5 yields status "waiting", tripCount 1, revision 1, empty stops, surat_jalan and
 * pod_photos lists, and null cargoByStop and dropCargo. Unlike stops, cargoByStop is a nullable
 * list, so a missing key leaves it null rather than empty, and callers must handle both cases.
 */
data class TripItem(
    @SerializedName("request_id") val requestId: Int = 0,
    @SerializedName("customer_id") val customerId: Int? = null,
    @SerializedName("customer") val customer: String = "",
    @SerializedName("customer_cp") val customerCp: String? = null,
    @SerializedName("customer_phone") val customerPhone: String? = null,
    @SerializedName("armada_id") val armadaId: Int? = null,
    @SerializedName("plat_no") val platNo: String = "",
    @SerializedName("armada_type") val armadaType: String? = null,
    @SerializedName("driver_id") val driverId: Int? = null,
    @SerializedName("driver_name") val driverName: String = "",
    @SerializedName("origin") val origin: Int? = null,
    @SerializedName("origin_name") val originName: String = "",
    @SerializedName("destination") val destination: Int? = null,
    @SerializedName("destination_name") val destinationName: String = "",
    @SerializedName("trip_id") val tripId: Int? = null,
    @SerializedName("trip_type_name") val tripTypeName: String = "",
    @SerializedName("se_no") val seNo: String = "",
    @SerializedName("approval_no") val approvalNo: String = "",
    @SerializedName("qty_pickup") val qtyPickup: String = "",
    @SerializedName("surat_jalan_no") val suratJalanNo: String? = null,
    @SerializedName("trip_count") val tripCount: Int = 1,
    @SerializedName("trip_time_start") val tripTimeStart: String? = null,
    @SerializedName("trip_time_end") val tripTimeEnd: String? = null,
    @SerializedName("remarks") val remarks: String? = null,
    @SerializedName("customer_comment") val customerComment: String? = null,
    @SerializedName("driver_comment") val driverComment: String? = null,
    @SerializedName("status") val status: String = "waiting",
    @SerializedName("request_date") val requestDate: String? = null,
    @SerializedName("approved_date") val approvedDate: String? = null,
    @SerializedName("denied_date") val deniedDate: String? = null,
    @SerializedName("completed_date") val completedDate: String? = null,
    @SerializedName("cancel_date") val cancelDate: String? = null,
    @SerializedName("pod_photo") val podPhoto: String? = null,
    @SerializedName("pod_timestamp") val podTimestamp: String? = null,
    @SerializedName("pod_photos") val podPhotos: List<PodPhoto> = emptyList(),
    @SerializedName("request_by") val requestBy: Int? = null,
    @SerializedName("token") val token: Int? = null,
    @SerializedName("stops") val stops: List<TripStop> = emptyList(),
    @SerializedName("surat_jalan") val suratJalan: List<SuratJalanDto> = emptyList(),
    @SerializedName("origin_lat") val originLat: Double? = null,
    @SerializedName("origin_lng") val originLng: Double? = null,
    @SerializedName("destination_lat") val destinationLat: Double? = null,
    @SerializedName("destination_lng") val destinationLng: Double? = null,
    @SerializedName("detour") val detour: TripDetour? = null,
    @SerializedName("admin_status") val adminStatus: String? = null,
    @SerializedName("admin_completed_at") val adminCompletedAt: String? = null,
    @SerializedName("admin_completed_by") val adminCompletedBy: Int? = null,
    @SerializedName("revision") val revision: Long = 1L,
    @SerializedName("current_assignment_id") val currentAssignmentId: Long? = null,
    @SerializedName("manifest_id") val manifestId: Long? = null,
    @SerializedName("manifest_trip_count") val manifestTripCount: Int? = null,
    @SerializedName("started_at") val startedAt: String? = null,
    @SerializedName("planned_start") val plannedStart: String? = null,
    @SerializedName("planned_end") val plannedEnd: String? = null,
    @SerializedName("cargo_by_stop") val cargoByStop: List<StopCargoDto>? = null,
    @SerializedName("drop_cargo") val dropCargo: DropCargoState? = null,
) {
    // True for trips in a manifest unless the manifest is known to hold exactly one trip.
    val requiresTaskStart: Boolean
        get() = manifestId != null && manifestTripCount != 1

    // Read-only alias of tripTypeName. Like requiresTaskStart it has no backing field, so Gson
    // neither fills nor writes it, and it always matches the decoded trip_type_name.
    val tripType: String
        get() = tripTypeName
}
