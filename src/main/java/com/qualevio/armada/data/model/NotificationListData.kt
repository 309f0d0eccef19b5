/*
 * Gson wrapper that pairs a list of notification items with the unread count from the server.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class NotificationListData(
    @SerializedName("items") val items: List<NotificationItem> = emptyList(),
    @SerializedName("unread_count") val unreadCount: Int = 0,
)
