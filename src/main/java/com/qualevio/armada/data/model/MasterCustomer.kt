/*
 * Holds one customer entry parsed by Gson from JSON keys, with an integer view of its string id.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class MasterCustomer(
    @SerializedName("customer_id") val customerId: String,
    @SerializedName("customer") val customer: String,
    @SerializedName("cp") val cp: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("status") val status: String = "active"
) {
    /**
     * A non-numeric id such as "12a" yields 0.
     */
    val idInt: Int get() = customerId.toIntOrNull() ?: 0
}
