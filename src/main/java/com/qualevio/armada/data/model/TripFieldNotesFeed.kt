/*
 * Gson model of one page of a trip's field notes; nextBeforeId stays null when the JSON gives
 * none.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class TripFieldNotesFeed(
    val trip: FieldNotesTrip,
    @SerializedName("can_post") val canPost: Boolean = false,
    val total: Int = 0,
    @SerializedName("next_before_id") val nextBeforeId: Long? = null,
    val notes: List<TripFieldNote> = emptyList()
)
