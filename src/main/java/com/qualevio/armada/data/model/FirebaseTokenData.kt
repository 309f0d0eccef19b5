/*
 * Firebase custom token with its uid, role and expiry from the server; missing keys stay empty or
 * zero.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class FirebaseTokenData(
    @SerializedName("custom_token") val customToken: String = "",
    @SerializedName("uid") val uid: String = "",
    @SerializedName("role") val role: String = "",
    @SerializedName("expires_in") val expiresIn: Int = 0
)
