package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class AdminSjImage(
    @SerializedName("image_id") val imageId: Long = 0L
)
