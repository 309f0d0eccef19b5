/*
 * Gson model of a user profile, where the JSON keys "userid" and "fullname" map to camel-case
 * fields, phone and nik may be null, and is_it parses as a Boolean.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class ProfileData(
    @SerializedName("userid") val userId: Int = 0,
    @SerializedName("username") val username: String = "",
    @SerializedName("fullname") val fullName: String = "",
    @SerializedName("role") val role: String = "",
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("nik") val nik: String? = null,
    @SerializedName("is_it") val isIt: Boolean = false,
)
