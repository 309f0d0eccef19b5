/*
 * Declares the Retrofit calls for a trip's field notes: a GET that lists them and a multipart POST
 * that creates one, both on the same path.
 */
package com.qualevio.armada.data.remote

import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.TripFieldNote
import com.qualevio.armada.data.model.TripFieldNotesFeed
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface TripFieldNotesApi {
    /**
     * beforeId is sent only when it is non-null.
     */
    @GET("api/trips/field-notes.php")
    suspend fun list(
        @Query("request_id") requestId: Int,
        @Query("before_id") beforeId: Long? = null,
    ): ApiResponse<TripFieldNotesFeed>

    /**
     * Caption and action_id are required RequestBody parts, and each photo part carries its own
     * name.
     */
    @Multipart
    @POST("api/trips/field-notes.php")
    suspend fun create(
        @Part("request_id") requestId: RequestBody,
        @Part("caption") caption: RequestBody,
        @Part("action_id") actionId: RequestBody,
        @Part photos: List<MultipartBody.Part>,
    ): ApiResponse<TripFieldNote>
}
