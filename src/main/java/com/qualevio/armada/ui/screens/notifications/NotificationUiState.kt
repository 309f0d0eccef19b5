/*
 * Immutable notifications screen snapshot: loading and refresh flags, items, unread count,
 * optional error message.
 */
package com.qualevio.armada.ui.screens.notifications

import com.qualevio.armada.data.model.NotificationItem

data class NotificationUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val items: List<NotificationItem> = emptyList(),
    val unreadCount: Int = 0,
    val errorMessage: String? = null,
)
