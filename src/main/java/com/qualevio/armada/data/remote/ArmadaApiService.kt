/*
 * Declares the Retrofit suspend calls to the app backend. Each returns ApiResponse around a typed
 * payload, or Any where the payload is not modelled. Paths have no leading slash, so they resolve
 * against the Retrofit base URL. Calls throw HttpException, IOException or Gson parsing errors,
 * which toUserMessage can turn into text. Multipart calls send scalar fields as caller-built
 * RequestBody parts and photos as prebuilt MultipartBody.Part lists.
 */
package com.qualevio.armada.data.remote

import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.ChangePasswordRequest
import com.qualevio.armada.data.model.CreateTripRequest
import com.qualevio.armada.data.model.DashboardSummary
import com.qualevio.armada.data.model.DropConfirmResponse
import com.qualevio.armada.data.model.FcmTokenRequest
import com.qualevio.armada.data.model.GeneratedCodesData
import com.qualevio.armada.data.model.JourneyItem
import com.qualevio.armada.data.model.LoginRequest
import com.qualevio.armada.data.model.LoginResponse
import com.qualevio.armada.data.model.ManifestDetailData
import com.qualevio.armada.data.model.MarkReadRequest
import com.qualevio.armada.data.model.MasterDataResponse
import com.qualevio.armada.data.model.NotificationListData
import com.qualevio.armada.data.model.PickupConfirmResponse
import com.qualevio.armada.data.model.ProfileData
import com.qualevio.armada.data.model.StartManifestRequest
import com.qualevio.armada.data.model.StartManifestResponse
import com.qualevio.armada.data.model.StartTripRequest
import com.qualevio.armada.data.model.TripActionRequest
import com.qualevio.armada.data.model.TripItem
import com.qualevio.armada.data.update.AppVersionInfo
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Klien Retrofit untuk API aplikasi. Seluruh endpoint berada di bawah /api/.
 *
 * Respons dibungkus ApiResponse<T>.
 */
interface ArmadaApiService {

    /**
     * Sends the LoginRequest as the JSON body.
     */
    @POST("api/auth/login.php")
    suspend fun login(@Body body: LoginRequest): ApiResponse<LoginResponse>

    @GET("api/app/version.php")
    suspend fun getAppVersion(): ApiResponse<AppVersionInfo>

    @GET("api/auth/me.php")
    suspend fun getProfile(): ApiResponse<ProfileData>

    /**
     * Registers the device messaging token; the response payload is ignored as Any.
     */
    @POST("api/auth/fcm-token.php")
    suspend fun updateFcmToken(@Body body: FcmTokenRequest): ApiResponse<Any>

    @POST("api/auth/change-password.php")
    suspend fun changePassword(@Body body: ChangePasswordRequest): ApiResponse<Any>

    @GET("api/notifications/index.php")
    suspend fun getNotifications(
        @Query("unread_only") unreadOnly: Int? = null,
    ): ApiResponse<NotificationListData>

    @POST("api/notifications/read.php")
    suspend fun markNotificationRead(@Body body: MarkReadRequest): ApiResponse<Any>

    /**
     * All three filters are optional; each null one is left out of the query string.
     */
    @GET("api/trips/index.php")
    suspend fun getTrips(
        @Query("status") status: String? = null,
        @Query("driver_id") driverId: Int? = null,
        @Query("request_id") requestId: Int? = null,
    ): ApiResponse<List<TripItem>>

    @GET("api/dashboard/summary.php")
    suspend fun getDashboardSummary(): ApiResponse<DashboardSummary>

    @GET("api/driver/journeys.php")
    suspend fun getJourneys(
        @Query("status") status: String? = null,
    ): ApiResponse<List<JourneyItem>>

    /**
     * Unlike startTrip, this call returns a typed StartManifestResponse.
     */
    @POST("api/driver/start-manifest.php")
    suspend fun startManifest(@Body body: StartManifestRequest): ApiResponse<StartManifestResponse>

    @POST("api/driver/start-trip.php")
    suspend fun startTrip(@Body body: StartTripRequest): ApiResponse<Any>

    @Multipart
    @POST("api/driver/confirm-drop.php")
    suspend fun confirmDrop(
        @Part("request_id") requestId: RequestBody,
        @Part("stop_id") stopId: RequestBody,
        @Part("delivered_sj_ids") deliveredSjIds: RequestBody,
        @Part("driver_comment") driverComment: RequestBody? = null,
        @Part photos: List<MultipartBody.Part>,
    ): ApiResponse<DropConfirmResponse>

    /**
     * sj_data is a single RequestBody, so the caller encodes all its content into one part.
     */
    @Multipart
    @POST("api/driver/confirm-pickup.php")
    suspend fun confirmPickup(
        @Part("request_id") requestId: RequestBody,
        @Part("stop_id") stopId: RequestBody,
        @Part("sj_data") sjData: RequestBody,
        @Part photos: List<MultipartBody.Part>,
    ): ApiResponse<PickupConfirmResponse>

    /**
     * The photos come before the optional comment here, unlike confirmDrop, so named arguments
     * avoid mix-ups.
     */
    @Multipart
    @POST("api/driver/complete-trip.php")
    suspend fun completeTrip(
        @Part("request_id") requestId: RequestBody,
        @Part photos: List<MultipartBody.Part>,
        @Part("driver_comment") comment: RequestBody? = null,
    ): ApiResponse<Any>

    /**
     * The manifest id is a Long, while other ids in this interface are Int.
     */
    @GET("api/manifests/detail.php")
    suspend fun getManifestDetail(
        @Query("manifest_id") manifestId: Long,
    ): ApiResponse<ManifestDetailData>

    @GET("api/masters/index.php")
    suspend fun getMasterData(): ApiResponse<MasterDataResponse>

    /**
     * The date is sent as the given string unchanged, so the caller decides its format.
     */
    @GET("api/trips/generate-codes.php")
    suspend fun generateCodes(
        @Query("armada_id") armadaId: Int,
        @Query("date") date: String,
    ): ApiResponse<GeneratedCodesData>

    @POST("api/trips/create.php")
    suspend fun createTrip(@Body body: CreateTripRequest): ApiResponse<TripItem>

    /**
     * Posts a TripActionRequest for an existing trip; the payload is ignored as Any.
     */
    @POST("api/trips/action.php")
    suspend fun tripAction(@Body body: TripActionRequest): ApiResponse<Any>
}
