package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName
import kotlin.ranges.coerceAtLeast

/**
 * Representasi satu anggota perjalanan
 */
data class JourneyMember(
    @SerializedName("request_id") val requestId: Int = 0,
    @SerializedName("customer_id") val customerId: Int? = null,
    @SerializedName("customer_name") val customerName: String = "",
    @SerializedName("se_no") val seNo: String = "",
    @SerializedName("approval_no") val approvalNo: String = "",
    @SerializedName("origin_name") val originName: String = "",
    @SerializedName("destination_name") val destinationName: String = "",
    @SerializedName("status") val status: String = "approved",
    @SerializedName("current_assignment_id") val currentAssignmentId: Long? = null,
    @SerializedName("pending_stops") val pendingStops: Int = 0,
    @SerializedName("total_stops") val totalStops: Int = 0,
    @SerializedName("trip_time_start") val tripTimeStart: String? = null,
    @SerializedName("completed_date") val completedDate: String? = null
) {
    // Nomor SE bila ada, selain itu nomor approval
    val displayDocument: String get() = if (seNo.isNotBlank()) "SE: $seNo" else approvalNo

    // Jumlah stop tambahan di luar dua stop pertama
    val additionalStopCount: Int get() = (totalStops.coerceAtLeast(2) - 2)
}
