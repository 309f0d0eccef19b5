/*
 * Holds one location entry parsed by Gson from JSON keys, including initial-approval and
 * initial-cargo flags, plus an integer view of its string id.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class MasterLocation(
    @SerializedName("loc_id")          val locId: String,
    @SerializedName("location")        val location: String,
    @SerializedName("status")          val status: String = "active",
    @SerializedName("initial_approval_required") val initialApprovalRequired: Boolean = false,
    @SerializedName("initial_cargo_allowed")     val initialCargoAllowed: Boolean = false
) {
    /**
     * A non-numeric id such as "A7" yields 0.
     */
    val idInt: Int get() = locId.toIntOrNull() ?: 0
}
