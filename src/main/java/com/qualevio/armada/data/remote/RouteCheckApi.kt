/*
 * Declares one Retrofit call that checks a route for locations passed together as a single loc_ids
 * string built by the caller.
 */
package com.qualevio.armada.data.remote

import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.RouteCheckData
import retrofit2.http.GET
import retrofit2.http.Query

/** Endpoint pemeriksaan rute perjalanan. */
interface RouteCheckApi {
    @GET("api/trips/route-check.php")
    suspend fun checkRoute(
        @Query("loc_ids") locIds: String,
    ): ApiResponse<RouteCheckData>
}
