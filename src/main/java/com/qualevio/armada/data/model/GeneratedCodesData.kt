/*
 * Holds a set of generated identifiers and their yearly and monthly sequence counters as parsed by
 * Gson; every field has a default, so absent keys keep empty strings or zero.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class GeneratedCodesData(
    @SerializedName("se_no")
    val seNo: String = "",

    @SerializedName("approval_no")
    val approvalNo: String = "",

    @SerializedName("plat_no")
    val platNo: String = "",

    @SerializedName("plat_suffix")
    val platSuffix: String = "",

    @SerializedName("year_seq")
    val yearSeq: Int = 0,

    @SerializedName("month_seq")
    val monthSeq: Int = 0
)
