/*
 * Retrofit interface for the server calls that carry a trip through its lifecycle: creating,
 * editing, starting, confirming pickup and drop with photo uploads, completing administration,
 * reading and saving admin documents, and listing trips. Every method suspends, so it must be
 * called from a coroutine, and every reply is wrapped in ApiResponse. The multipart commands send
 * request_id, expected_revision and action_id as separate text parts alongside their files.
 */
package com.qualevio.armada.data.remote

import com.qualevio.armada.data.model.AdminDocuments
import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.CreateTripRequest
import com.qualevio.armada.data.model.TripCommand
import com.qualevio.armada.data.model.TripCommandData
import com.qualevio.armada.data.model.TripItem
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface TripLifecycleApi {
    @POST("api/trips/create.php")
    suspend fun createTrip(@Body request: CreateTripRequest): ApiResponse<TripItem>

    /**
     * Takes a ready-made RequestBody, so the caller chooses the encoding and content type;
     * Retrofit sends the body unchanged.
     */
    @POST("api/trips/edit.php")
    suspend fun editTrip(@Body payload: RequestBody): ApiResponse<TripCommandData>

    @POST("api/driver/start-trip.php")
    suspend fun startTrip(@Body command: TripCommand): ApiResponse<TripCommandData>

    @Multipart
    @POST("api/driver/confirm-pickup.php")
    suspend fun confirmPickup(
        @Part("request_id") requestId: RequestBody,
        @Part("stop_id") stopId: RequestBody?,
        @Part("expected_revision") expectedRevision: RequestBody,
        @Part("action_id") actionId: RequestBody,
        @Part("cargo_items") cargoItems: RequestBody,
        @Part photos: List<MultipartBody.Part>
    ): ApiResponse<TripCommandData>

    /**
     * Retrofit skips a null part, so the drop_items field (like a null stop_id or driver_comment) is
     * left out of the form when the caller does not pass it.
     */
    @Multipart
    @POST("api/driver/confirm-drop.php")
    suspend fun confirmDrop(
        @Part("request_id") requestId: RequestBody,
        @Part("stop_id") stopId: RequestBody?,
        @Part("expected_revision") expectedRevision: RequestBody,
        @Part("action_id") actionId: RequestBody,
        @Part("driver_comment") comment: RequestBody?,
        @Part photos: List<MultipartBody.Part>,
        @Part("drop_items") dropItems: RequestBody? = null
    ): ApiResponse<TripCommandData>

    @POST("api/trips/complete-administration.php")
    suspend fun completeAdministration(@Body command: TripCommand): ApiResponse<TripCommandData>

    /**
     * POST to the same path as getAdminDocuments below; the SJ numbers and the image ids to remove
     * each travel as one text part.
     */
    @Multipart
    @POST("api/trips/admin-documents.php")
    suspend fun saveAdminDocuments(
        @Part("request_id") requestId: RequestBody,
        @Part("expected_revision") expectedRevision: RequestBody,
        @Part("action_id") actionId: RequestBody,
        @Part("sj_numbers") sjNumbers: RequestBody,
        @Part("remove_image_ids") removeImageIds: RequestBody,
        @Part images: List<MultipartBody.Part>
    ): ApiResponse<TripCommandData>

    @GET("api/trips/admin-documents.php")
    suspend fun getAdminDocuments(@Query("request_id") requestId: Int): ApiResponse<AdminDocuments>

    /**
     * Retrofit drops null query values, so listTrips() with no arguments sends neither scope nor
     * request_id.
     */
    @GET("api/trips/index.php")
    suspend fun listTrips(
        @Query("scope") scope: String? = null,
        @Query("request_id") requestId: Int? = null
    ): ApiResponse<List<TripItem>>
}
