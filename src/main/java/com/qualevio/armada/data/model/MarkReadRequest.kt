/*
 * Gson body with two optional fields, notif_id and mark_all, both defaulting to null.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class MarkReadRequest(
    @SerializedName("notif_id")val notifId: Int? = null,
    @SerializedName("mark_all")val markAll: Boolean? = null
)
