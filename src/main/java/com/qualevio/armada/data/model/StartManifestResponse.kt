/*
 * Maps the reply to a manifest start, with its status, revision, member request ids and active
 * trips; startedRequestIds chooses which ids count as started.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Example for startedRequestIds: active trips with request ids 0 and 7 give [7]; if no trip has an
 * id above zero, memberRequestIds is returned instead.
 */
data class StartManifestResponse(
    @SerializedName("manifest_id") val manifestId: Long = 0L,
    @SerializedName("status") val status: String = "",
    @SerializedName("revision") val revision: Long = 1L,
    @SerializedName("started_at") val startedAt: String? = null,
    @SerializedName("member_request_ids") val memberRequestIds: List<Int> = emptyList(),
    @SerializedName("replayed") val replayed: Boolean = false,
    @SerializedName("active_trips") val activeTrips: List<TripCommandData> = emptyList(),
) {
    /** Positive request ids of the active trips, or the member request ids when there are none. */
    val startedRequestIds: List<Int>
        get() = activeTrips
            .map { trip -> trip.requestId }
            .filter { requestId -> requestId > 0 }
            .ifEmpty { memberRequestIds }
}
