/*
 * Body that uploads an FCM token; installationId stays null unless given.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class FcmTokenRequest(
    @SerializedName("fcm_token")
    val fcmToken: String,
    @SerializedName("installation_id")
    val installationId: String? = null
)
