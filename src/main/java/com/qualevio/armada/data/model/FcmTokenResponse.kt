/*
 * Server's answer to a token upload; the JSON key userid maps to userId, and every field defaults
 * to null.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class FcmTokenResponse(
    @SerializedName("userid")
    val userId: Int? = null,
    @SerializedName("username")
    val username: String? = null,
    @SerializedName("fcm_token")
    val fcmToken: String? = null
)
