/*
 * Retrofit interface with a single suspend call that fetches the server's route geometry for one
 * trip by its request id.
 */
package com.qualevio.armada.data.remote

import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.TripRouteData
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Road-route geometry for one trip — `GET /api/trips/route.php`.
 */
interface TripRouteApi {
    @GET("api/trips/route.php")
    suspend fun getTripRoute(@Query("request_id") requestId: Int): ApiResponse<TripRouteData>
}
