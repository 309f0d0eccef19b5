/*
 * Gson maps the JSON returned when a trip is completed through the snake_case keys in each
 * SerializedName annotation.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only requestId and status are required; the delivery-proof fields default to null, a photo count
 * of 0 and an empty photo list.
 */
data class CompleteTripResponse(
    @SerializedName("request_id") val requestId: Int,
    @SerializedName("status") val status: String,
    @SerializedName("trip_time_end") val tripTimeEnd: String? = null,
    @SerializedName("completed_date") val completedDate: String? = null,
    @SerializedName("pod_photo") val podPhoto: String? = null,
    @SerializedName("pod_timestamp") val podTimestamp: String? = null,
    @SerializedName("driver_comment") val driverComment: String? = null,
    @SerializedName("pod_photo_count") val podPhotoCount: Int = 0,
    @SerializedName("pod_photos") val podPhotos: List<PodPhoto> = emptyList()
)
