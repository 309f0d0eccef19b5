/*
 * Draws the role's bottom navigation on a Surface, with a notched shape when the role has the
 * create FAB and a plain rectangle otherwise. The selected tab and the unread count come in from
 * the caller. Taps are only reported through onSelect, so the bar keeps no state. With the FAB, a
 * blank disabled slot is added in the middle so the button can dock there.
 */
package com.qualevio.armada.ui.shell

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualevio.armada.ui.navigation.ShellTab
import com.qualevio.armada.ui.navigation.UserRole
import com.qualevio.armada.ui.navigation.bottomNavItemsFor
import com.qualevio.armada.ui.navigation.showsCreateFab

/**
 * The four tabs of [bottomNavItemsFor]; the Inbox tab carries the unread badge. With the create
 * FAB the bar gets the docked notch of [BottomNavShape].
 */
@Composable
fun ArmadaBottomBar(
    role: UserRole,
    selected: ShellTab,
    onSelect: (ShellTab) -> Unit,
    unreadBadge: Int,
) {
    val items = bottomNavItemsFor(role)
    // The shape works in pixels, so the corner and dock radii are converted from dp with the
    // current density.
    val shape = if (showsCreateFab(role)) {
        with(LocalDensity.current) { BottomNavShape(cornerRadius = 20.dp.toPx(), dockRadius = 42.dp.toPx()) }
    } else RectangleShape
    Surface(shape = shape, color = MaterialTheme.colorScheme.surface, shadowElevation = 8.dp) {
        // The bar is transparent so the shaped Surface behind it shows; navigationBarsPadding
        // keeps the items above the system navigation.
        NavigationBar(containerColor = Color.Transparent, modifier = Modifier.navigationBarsPadding()) {
            items.forEachIndexed { index, item ->
                // The middle gap leaves room for the docked FAB.
                if (showsCreateFab(role) && index == items.size / 2) {
                    // With four items, size / 2 is 2, so this empty slot goes before the third
                    // tab, leaving two tabs on each side; it is never selected or tappable.
                    NavigationBarItem(selected = false, onClick = {}, enabled = false, icon = {})
                }
                val isSelected = item.tab == selected
                NavigationBarItem(
                    selected = isSelected,
                    onClick = { onSelect(item.tab) },
                    // One line: a label a little wider than its slot draws whole rather than wrapping.
                    label = { Text(item.label, softWrap = false, overflow = TextOverflow.Visible) },
                    icon = {
                        BadgedBox(badge = {
                            if (item.tab == ShellTab.NOTIFICATIONS && unreadBadge > 0) {
                                // Counts above 99 are capped at "99+", and a count of 0 or less
                                // shows no badge at all.
                                Badge { Text(if (unreadBadge > 99) "99+" else unreadBadge.toString()) }
                            }
                        }) {
                            // The icon switches between filled and outline sets with selection;
                            // the label also serves as its content description.
                            Icon(if (isSelected) item.selectedIcon else item.unselectedIcon, contentDescription = item.label)
                        }
                    },
                )
            }
        }
    }
}
