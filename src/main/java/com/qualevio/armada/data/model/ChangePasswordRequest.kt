package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/** Body for changing the account password. */
data class ChangePasswordRequest(
    @SerializedName("old_password") val oldPassword: String,
    @SerializedName("new_password") val newPassword: String
)
