/*
 * Declares one Retrofit call that fetches Firebase token data from the backend inside ApiResponse.
 */
package com.qualevio.armada.data.remote

import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.FirebaseTokenData
import retrofit2.http.GET

/** Endpoint untuk mengambil token Firebase. */
interface FirebaseAuthApi {
    @GET("api/auth/firebase-token.php")
    suspend fun getFirebaseToken(): ApiResponse<FirebaseTokenData>
}
