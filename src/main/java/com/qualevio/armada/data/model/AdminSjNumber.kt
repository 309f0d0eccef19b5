package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class AdminSjNumber(
    @SerializedName("display_number") val displayNumber: String = ""
)
