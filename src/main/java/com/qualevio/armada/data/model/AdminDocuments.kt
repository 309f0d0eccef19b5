package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * The administration documents of one trip: its SJ numbers and scanned images. revision is the
 * trip revision the next save must send as expected_revision.
 */
data class AdminDocuments(
    @SerializedName("admin_status") val adminStatus: String? = null,
    @SerializedName("numbers") val numbers: List<AdminSjNumber> = emptyList(),
    @SerializedName("images") val images: List<AdminSjImage> = emptyList(),
    @SerializedName("revision") val revision: Long = 1
)
