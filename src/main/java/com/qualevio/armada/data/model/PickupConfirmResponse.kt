/*
 * Gson model of a pickup confirmation reply: request and stop ids, status, surat jalan entries and
 * cargo photo count.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class PickupConfirmResponse(
    @SerializedName("request_id") val requestId: Int = 0,
    @SerializedName("stop_id") val stopId: Int = 0,
    @SerializedName("status") val status: String = "",
    @SerializedName("surat_jalan") val suratJalan: List<SuratJalanDto> = emptyList(),
    @SerializedName("cargo_photos_qty") val cargoPhotosQty: Int = 0,
)
