/*
 * Declares how a trip's field notes are listed and created; list takes an optional beforeId that
 * defaults to null, and create uploads photo files.
 */
package com.qualevio.armada.data.trip

import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.TripFieldNote
import com.qualevio.armada.data.model.TripFieldNotesFeed
import java.io.File

interface TripFieldNotesRepository {
    suspend fun list(requestId: Int, beforeId: Long? = null): ApiResponse<TripFieldNotesFeed>
    suspend fun create(
        requestId: Int,
        caption: String,
        actionId: String,
        photos: List<File>
    ): ApiResponse<TripFieldNote>
}
