/*
 * Holds one user's account data as Gson parses it, with each JSON key mapped by @SerializedName;
 * phone and token default to null when absent.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class UserData(
    @SerializedName("userid") val userId: Int,
    @SerializedName("username") val username: String,
    @SerializedName("fullname") val fullName: String,
    @SerializedName("role") val role: String,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("token") val token: String? = null,
    @SerializedName("is_it") val isIt: Boolean = false,
)
