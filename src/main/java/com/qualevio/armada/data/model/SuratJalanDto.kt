/*
 * Carries one SuratJalan record through Gson, linking it to a request and to optional pickup and
 * drop stops, with photo and receipt paths and timestamps kept as unparsed strings.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

/**
 * Because every field has a default, a missing status key reads as picked_up and missing ids read
 * as 0.
 */
data class SuratJalanDto(
    @SerializedName("sj_id") val sjId: Int = 0,
    @SerializedName("request_id") val requestId: Int = 0,
    @SerializedName("pickup_stop_id") val pickupStopId: Int? = null,
    @SerializedName("drop_stop_id") val dropStopId: Int? = null,
    @SerializedName("surat_jalan_no") val suratJalanNo: String = "",
    @SerializedName("sj_photo_path") val sjPhotoPath: String = "",
    @SerializedName("signed_receipt_path") val signedReceiptPath: String? = null,
    @SerializedName("status") val status: String = "picked_up",
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("delivered_at") val deliveredAt: String? = null
)
