package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Body permintaan edit trip: header, stops, estimated_items dan actual_corrections.
 */
data class TripEditRequest(
    @SerializedName("customer_id") val customerId: Int? = null,
    @SerializedName("cp") val cp: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("driver_id") val driverId: Int,
    @SerializedName("armada_id") val armadaId: Int,
    @SerializedName("trip_date") val tripDate: String,
    @SerializedName("planned_start") val plannedStart: String? = null,
    @SerializedName("planned_end") val plannedEnd: String? = null,
    @SerializedName("stops") val stops: List<TripEditStop> = emptyList(),
    @SerializedName("estimated_items") val estimatedItems: List<EstimatedCargoInput> = emptyList(),
    @SerializedName("actual_corrections") val actualCorrections: List<StopCargoCorrection> = emptyList(),
    @SerializedName("se_no") val seNo: String = "",
    @SerializedName("approval_no") val approvalNo: String = "",
    @SerializedName("remarks") val remarks: String = "",
    @SerializedName("reason") val reason: String = ""
)
