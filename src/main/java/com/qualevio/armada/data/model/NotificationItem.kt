/*
 * Gson model of one notification that also exposes its integer read flag as a Boolean.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class NotificationItem(
    @SerializedName("notif_id") val notifId: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("message") val message: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("ref_id") val refId: Int? = null,
    @SerializedName("is_read") val isRead: Int = 0,
    @SerializedName("created_at") val createdAt: String = "",
) {
    /**
     * Only exactly 1 counts as read, so 0, 2 or any other value reads as unread.
     */
    val isReadBool: Boolean get() = isRead == 1
}
