/*
 * Shows a list of notifications from a Hilt-provided view model, with a header action that marks
 * all items read and a pull-to-refresh gesture that reloads them. NotificationScreen collects the
 * view model's uiState and picks one of four content states: skeleton, error, empty or list. Each
 * row is drawn by NotificationRow, which highlights unread items. Tapping a row marks it read and,
 * when it has a refId, either lets the view model resolve a route through onOpenRoute or falls
 * back to onOpenTripDetail. All rows format their relative timestamps against one shared "now"
 * value.
 */
package com.qualevio.armada.ui.screens.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.qualevio.armada.data.model.NotificationItem
import com.qualevio.armada.ui.components.EmptyState
import com.qualevio.armada.ui.components.ErrorState
import com.qualevio.armada.ui.components.PullToRefreshContainer
import com.qualevio.armada.ui.components.ScreenHeader
import com.qualevio.armada.ui.components.SkeletonList
import com.qualevio.armada.ui.components.appear
import com.qualevio.armada.ui.components.formatRelativeTime

/**
 * When onOpenRoute is non-null it takes precedence, so a caller that supplies both callbacks never
 * reaches onOpenTripDetail from a row tap.
 */
@Composable
fun NotificationScreen(
    onOpenTripDetail: (Int) -> Unit,
    viewModel: NotificationViewModel = hiltViewModel(),
    /** When set, a notification's trip is resolved to a route and opened through this. */
    onOpenRoute: ((route: String) -> Unit)? = null
) {
    // collectAsState recomposes the screen each time the view model emits a new state object.
    val uiState by viewModel.uiState.collectAsState()
    // Recompute per loaded collection so relative timestamps refresh on load/refresh.
    val now = remember(uiState.items) { System.currentTimeMillis() }

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // markAllRead is wired without any condition, so the action stays available even when the
        // list is empty.
        ScreenHeader(
            title = "Notifikasi",
            actions = {
                TextButton(onClick = { viewModel.markAllRead() }) {
                    Text("Tandai semua dibaca")
                }
            }
        )

        // PullToRefreshContainer wraps the content region below the header;
        // loading/error/empty/list all sit as children inside it.
        PullToRefreshContainer(
            isRefreshing = uiState.isRefreshing,
            onRefresh = { viewModel.loadNotifications(isRefresh = true) },
            modifier = Modifier.fillMaxSize()
        ) {
            // Copied into a local val so the null check in the when branch can smart-cast it,
            // which a delegated property like uiState does not allow.
            val errorMessage = uiState.errorMessage
            // Branch order sets priority: isLoading beats an error, and an error beats an empty
            // list, so a failed load with no items shows ErrorState. isRefreshing is not checked
            // here, so during a pull refresh the current list stays on screen.
            when {
                uiState.isLoading -> SkeletonList()

                // Retry calls loadNotifications() without isRefresh = true, unlike the pull gesture.
                errorMessage != null -> ErrorState(
                    message = errorMessage,
                    onRetry = { viewModel.loadNotifications() }
                )

                // Reached only when not loading and no error is set.
                uiState.items.isEmpty() -> EmptyState(
                    icon = Icons.Filled.NotificationsNone,
                    title = "Belum ada notifikasi",
                    subtitle = "Pemberitahuan trip akan muncul di sini"
                )

                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 16.dp)
                ) {
                    // Keying by notifId keeps row identity tied to the notification rather than
                    // its position, so animations follow items across reloads; LazyColumn throws
                    // if two items share a key. In the click handler markRead runs first, and
                    // items with a null refId are only marked read.
                    itemsIndexed(uiState.items, key = { _, item -> item.notifId }) { index, item ->
                        NotificationRow(
                            item = item,
                            now = now,
                            onClick = {
                                viewModel.markRead(item.notifId)
                                // refId is a trip id: resolve it to a route when a
                                // routing hook is supplied, otherwise open the trip detail.
                                item.refId?.let { tripId ->
                                    if (onOpenRoute != null) viewModel.openTrip(tripId, onOpenRoute)
                                    else onOpenTripDetail(tripId)
                                }
                            },
                            // Appear animation keyed on the row index.
                            modifier = Modifier.appear(index)
                        )
                        // A divider follows every item, including the last one.
                        HorizontalDivider(
                            color = MaterialTheme.colorScheme.outlineVariant,
                            modifier = Modifier.padding(horizontal = 16.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Unread rows get a translucent primaryContainer background, a filled primary dot and a SemiBold
 * title. Read rows get a transparent background and dot and a Medium title.
 */
@Composable
private fun NotificationRow(
    item: NotificationItem,
    now: Long,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Colors come from MaterialTheme so they follow the active theme.
    val colorScheme = MaterialTheme.colorScheme
    // Read once so the background, the dot and the title weight all use the same value.
    val isRead = item.isReadBool
    // clickable comes before padding in the chain, so the tap target and ripple cover the padded
    // area, not just the content.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(
                if (!isRead) colorScheme.primaryContainer.copy(alpha = 0.4f)
                else Color.Transparent
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The 8dp dot is always laid out, transparent when read, so text keeps the same horizontal
        // position in read and unread rows.
        Box(
            modifier = Modifier
                .padding(top = 6.dp)
                .size(8.dp)
                .clip(CircleShape)
                .background(if (!isRead) colorScheme.primary else Color.Transparent)
        )
        // weight(1f) gives the text column all width left after the dot and the 12dp spacing.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Titles are capped at two lines and messages below at three, both ending in an
            // ellipsis.
            Text(
                text = item.title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = if (!isRead) FontWeight.SemiBold else FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = item.message,
                style = MaterialTheme.typography.bodyMedium,
                color = colorScheme.onSurfaceVariant,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
            // Uses the parent's shared now, so these labels only change when the item list does,
            // not as the clock moves.
            Text(
                text = formatRelativeTime(item.createdAt, now),
                style = MaterialTheme.typography.labelSmall,
                color = colorScheme.onSurfaceVariant
            )
        }
    }
}
