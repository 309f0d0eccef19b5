package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/** One photo row (metadata only). */
data class PodPhoto(
    @SerializedName("photo_id") val photoId: Long = 0,
    @SerializedName("taken_at") val takenAt: String? = null,
    @SerializedName("sort_order") val sortOrder: Int = 1,
)
