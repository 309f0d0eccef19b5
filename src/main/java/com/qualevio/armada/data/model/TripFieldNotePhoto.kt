/*
 * Holds one photo of a field note, with JSON keys mapped by Gson.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only takenAt may be null.
 */
data class TripFieldNotePhoto(
    @SerializedName("photo_id") val photoId: Long,
    val url: String,
    @SerializedName("taken_at") val takenAt: String? = null
)
