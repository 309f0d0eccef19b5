package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Catatan lapangan driver untuk satu trip. Satu catatan boleh membawa lebih dari satu foto.
 */
data class TripFieldNote(
    @SerializedName("note_id") val noteId: Long,
    @SerializedName("request_id") val requestId: Int,
    @SerializedName("driver_name") val driverName: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("context_label") val contextLabel: String,
    val caption: String,
    val photos: List<TripFieldNotePhoto> = emptyList()
)
