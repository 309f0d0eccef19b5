package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Representasi JSON dari respons login
 */
data class LoginResponse(
    @SerializedName("userid") val userId: Int,
    @SerializedName("username") val username: String,
    @SerializedName("fullname") val fullName: String,
    @SerializedName("role") val role: String,
    @SerializedName("token") val token: String,
    @SerializedName("token_expired") val tokenExpired: String? = null,
    @SerializedName("is_it") val isIt: Boolean = false
)
